/*
 * Server-side component that keeps a fixed number of characters and the text last posted by the
 * browser. Painting sends both to the client widget, and changeVariables stores the "getText"
 * value that the client posts back.
 */
package com.lorlavia.vaadin.components;

import com.lorlavia.vaadin.components.client.ui.VGridTextField;
import com.vaadin.terminal.PaintException;
import com.vaadin.terminal.PaintTarget;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.ClientWidget;

import java.util.Map;

@ClientWidget(VGridTextField.class)
public class GridTextField extends AbstractComponent{
	
	private static final long serialVersionUID = -5544162727821066307L;
	
	private int nbCar;
	private String text = "";

	/**
	 * Counts below one are rejected, so the client always builds at least one cell.
	 */
	public GridTextField(int nbCar){
		if(nbCar < 1){
			throw new IllegalArgumentException();
		}
		this.nbCar = nbCar;
	}
	
	public String getText(){
	    return text;
	}

	@Override
	public void paintContent(PaintTarget target) throws PaintException {
		super.paintContent(target);
		target.addAttribute("nbCar", nbCar);
		target.addVariable(this, "getText", text);
	}
	
	@Override
    public void changeVariables(Object source,  Map<String, Object> variables) {
        super.changeVariables(source, variables);
        if(variables.containsKey("getText")){
        	// Only a posted "getText" replaces the stored text.
        	text = variables.get("getText").toString();
        }
    }
}
