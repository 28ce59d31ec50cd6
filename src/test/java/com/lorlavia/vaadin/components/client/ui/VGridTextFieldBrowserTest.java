/*
 * Runs the demo from src/main/webapp in an embedded Jetty server and drives it with headless
 * Chromium, with one server and one browser shared by the whole class. A session listener keeps
 * the HTTP session that loading the page creates, so a test can reach the server-side application
 * directly. Tests find each grid by its class name and read its input cells' values. They call
 * sync to run a script, force the client to send pending changes and wait until no client is busy.
 */
package com.lorlavia.vaadin.components.client.ui;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.time.Duration;
import java.util.List;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;

import com.vaadin.Application;
import com.vaadin.terminal.gwt.server.WebApplicationContext;
import com.vaadin.ui.VerticalLayout;

/**
 * The demo as its web.xml deploys it, with the compiled widgetset, in headless Chromium.
 */
public class VGridTextFieldBrowserTest {

	private static Server server;
	private static WebDriver driver;
	/**
	 * Each new session overwrites this field, so tests call open first to make sure a session
	 * exists.
	 */
	private static HttpSession session;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port; open reads the actual port back from the first
		// connector.
		server = new Server(0);
		WebAppContext context = new WebAppContext("src/main/webapp", "/");
		context.getSessionHandler().addEventListener(new HttpSessionListener() {
			public void sessionCreated(HttpSessionEvent event) {
				session = event.getSession();
			}

			public void sessionDestroyed(HttpSessionEvent event) {
			}
		});
		server.setHandler(context);
		server.start();
		ChromeOptions options = new ChromeOptions().setBinary("/usr/bin/chromium");
		options.addArguments("--headless=new", "--no-sandbox", "--disable-gpu", "--no-first-run",
				"--disable-background-networking", "--disable-component-update", "--disable-sync");
		driver = new ChromeDriver(new ChromeDriverService.Builder()
				.usingDriverExecutable(new File("/usr/bin/chromedriver")).build(), options);
		// With the implicit wait, each lookup retries for up to 30 seconds, so lookups wait while
		// the client renders.
		driver.manage().timeouts().implicitlyWait(Duration.ofSeconds(30));
	}

	@AfterClass
	public static void stop() throws Exception {
		if (driver != null) {
			driver.quit();
		}
		server.stop();
	}

	private void open() {
		driver.get("http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/");
		// The result is unused; the lookup only blocks until the first grid has been rendered.
		driver.findElement(By.className("v-gridtextfield"));
	}

	private List<WebElement> cells(int grid) {
		// The grid index follows document order, so 0 is the ten-cell grid and 1 is the five-cell
		// grid.
		return driver.findElements(By.className("v-gridtextfield")).get(grid).findElements(By.tagName("input"));
	}

	private String values(int grid) {
		String res = "";
		for (WebElement cell : cells(grid)) {
			// For example, cells holding "a" and "" give "[a][]".
			res += "[" + cell.getDomProperty("value") + "]";
		}
		return res;
	}

	private void sync(String script) throws InterruptedException {
		JavascriptExecutor js = (JavascriptExecutor) driver;
		js.executeScript(script + " vaadin.forceSync();");
		// Polls every 100 ms until no Vaadin client reports itself active, which means the forced
		// sync's request has finished.
		while ((Boolean) js.executeScript("return Object.values(vaadin.clients).some(c => c.isActive())")) {
			Thread.sleep(100);
		}
	}

	private void assertFocus(int grid, int cell) {
		assertEquals(cells(grid).get(cell), driver.switchTo().activeElement());
	}

	@Test
	public void keysFillAndMoveBetweenCellsAndTheBlurredTextReachesTheServer() throws Exception {
		open();
		JavascriptExecutor js = (JavascriptExecutor) driver;
		assertEquals("These are GridTextFields : ", driver.findElement(By.className("v-label")).getDomProperty("textContent"));
		// The theme's styles.css is loaded, and so is the Reindeer theme that it imports.
		assertEquals(Boolean.TRUE, js.executeScript("return [...document.styleSheets].some(s => s.href"
				+ " && s.href.endsWith('/gridTextFieldTheme/styles.css') && s.cssRules[0].styleSheet.cssRules.length > 0)"));
		assertEquals(10, cells(0).size());
		assertEquals(5, cells(1).size());

		cells(0).get(0).click();
		driver.switchTo().activeElement().sendKeys("abc");
		// Each typed character fills one cell and moves focus forward, so after "abc" focus sits
		// on cell 3.
		assertEquals("[a][b][c][][][][][][][]", values(0));
		assertFocus(0, 3);
		driver.switchTo().activeElement().sendKeys(" ");
		assertEquals("[a][b][c][][][][][][][]", values(0));
		assertFocus(0, 3);

		driver.switchTo().activeElement().sendKeys(Keys.ARROW_LEFT);
		assertFocus(0, 2);
		driver.switchTo().activeElement().sendKeys(Keys.ARROW_RIGHT);
		assertFocus(0, 3);
		// Moving left to cell 2 and pressing Backspace clears its "c" and moves focus back to cell
		// 1.
		driver.switchTo().activeElement().sendKeys(Keys.ARROW_LEFT, Keys.BACK_SPACE);
		assertEquals("[a][b][][][][][][][][]", values(0));
		assertFocus(0, 1);
		// Delete clears the focused cell 1 ("b") and moves focus forward to cell 2.
		driver.switchTo().activeElement().sendKeys(Keys.DELETE);
		assertEquals("[a][][][][][][][][][]", values(0));
		assertFocus(0, 2);
		// Moving left from cell 2 to cell 1, "x" and "y" fill cells 1 and 2 and leave focus on
		// cell 3.
		driver.switchTo().activeElement().sendKeys(Keys.ARROW_LEFT, "xy");
		assertFocus(0, 3);

		cells(1).get(4).click();
		driver.switchTo().activeElement().sendKeys("z");
		// Typing in the last cell keeps focus there, because there is no next cell.
		assertFocus(1, 4);
		sync("document.activeElement.blur();");

		// Reloading paints from server state, so the values read next are what reached the server;
		// the second grid's "z" comes back in its first cell.
		open();
		assertEquals("[a][x][y][][][][][][][]", values(0));
		assertEquals("[z][][][][]", values(1));
	}

	@Test
	public void aRepaintedGridKeepsOneSetOfCells() throws Exception {
		open();
		String before = values(0);
		// Takes the first application held by the session that the listener captured.
		Application application = WebApplicationContext.getApplicationContext(session).getApplications().iterator().next();
		// The application repaints the first grid, so the browser gets a second full update of it.
		synchronized (application) {
			((VerticalLayout) application.getMainWindow().getContent()).getComponent(1).requestRepaint();
		}
		// With an empty script, sync only forces the round trip that delivers the repaint.
		sync("");
		// If the repaint added cells instead of replacing them, the value string would grow; the
		// second grid must still have five cells.
		assertEquals(before, values(0));
		assertEquals(5, cells(1).size());
	}
}
