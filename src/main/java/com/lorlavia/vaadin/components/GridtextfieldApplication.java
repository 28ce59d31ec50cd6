/*
 * Builds the main window from a spaced vertical layout holding a label and two grid fields of ten
 * and five cells, under a custom theme.
 */
package com.lorlavia.vaadin.components;

import com.vaadin.Application;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

public class GridtextfieldApplication extends Application{
	
	private static final long serialVersionUID = 4869679921028178118L;

	@Override
	public void init() {
		Label lbl = new Label("These are GridTextFields : ");
		// Each argument is the cell count, so these grids hold at most ten and five characters.
		GridTextField gtf1 = new GridTextField(10);
		GridTextField gtf2 = new GridTextField(5);
		
		VerticalLayout layout = new VerticalLayout();
		layout.setSpacing(true);
		layout.addComponent(lbl);
		layout.addComponent(gtf1);
		layout.addComponent(gtf2);

		Window mainWindow = new Window("Gridtextfield Application");
		mainWindow.setContent(layout);
		setMainWindow(mainWindow);
		setTheme("gridTextFieldTheme");
	}

}
