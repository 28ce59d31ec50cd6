/*
 * Stand-in for Java 8's system class loader, used only by the build's widgetset compile: GWT 2.3
 * lists the classpath from URLClassLoaders, and reads the JDK's classes as a jar through the URL
 * of java/lang/Object.class. On Java 9 and later neither holds; this loader makes both hold.
 */
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class Java8SystemClassLoader extends URLClassLoader {

	public Java8SystemClassLoader(ClassLoader parent) throws MalformedURLException {
		super(classPath(), parent);
	}

	private static URL[] classPath() throws MalformedURLException {
		String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
		URL[] urls = new URL[entries.length];
		for (int i = 0; i < entries.length; i++) {
			urls[i] = new File(entries[i]).toURI().toURL();
		}
		return urls;
	}

	@Override
	public URL getResource(String name) {
		if (name.equals("java/lang/Object.class")) {
			try {
				// The JDK's own module file of java.base, which Java reads as a zip.
				File jmod = new File(System.getProperty("java.home"), "jmods/java.base.jmod");
				return new URL("jar:" + jmod.toURI() + "!/classes/" + name);
			} catch (MalformedURLException e) {
				throw new IllegalStateException(e);
			}
		}
		return super.getResource(name);
	}
}
