/*
 * Client widget that shows a row of one-character text boxes and joins their contents into one
 * string. updateFromUIDL reads the cell count and text from the server, rebuilds every cell
 * through buildGUI, then fills the cells with setText, so it must run before getText or setText
 * touch the cell array. Each cell's key handlers replace its character and move focus through the
 * previous/next lookups. Leaving a cell posts the joined text under "getText" if it differs from
 * the last value sent.
 */
package com.lorlavia.vaadin.components.client.ui;

import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.vaadin.terminal.gwt.client.ApplicationConnection;
import com.vaadin.terminal.gwt.client.Paintable;
import com.vaadin.terminal.gwt.client.UIDL;
import com.vaadin.terminal.gwt.client.ui.VTextField;

public class VGridTextField extends HorizontalPanel implements Paintable{
	
	private VCellGridTextField[] tabTextFields;
	private ApplicationConnection client;
	private String paintableId;
	/**
	 * Holds the joined text of the most recent post and is compared on blur, so an unchanged grid
	 * is not posted again; it is null until the first post.
	 */
	private String lattestSentValue;
	
	public abstract class VCellGridTextField extends VTextField implements KeyPressHandler, KeyUpHandler{
	
		public VCellGridTextField(){
			super();
			this.setColumns(1);
			this.addStyleName("v-cellgridtextfield");
			this.sinkEvents(Event.ONKEYPRESS);
			this.sinkEvents(Event.ONKEYUP);
			this.addDomHandler(this, KeyPressEvent.getType());
			this.addDomHandler(this, KeyUpEvent.getType());			
		}
	}

	private void buildGUI(){
	    for(int i=0 ; i<tabTextFields.length ; i++){
	    	// Each cell is an anonymous subclass that supplies the key handlers registered in the
	    	// VCellGridTextField constructor.
	    	tabTextFields[i] = new VCellGridTextField(){
	    		public void onKeyPress(KeyPressEvent event){
	    			VCellGridTextField currentCell = (VCellGridTextField)event.getSource();
	    			VCellGridTextField nextCell = getNextCell(currentCell);
	    			
	    			if(String.valueOf(event.getCharCode()).matches("[0-9a-zA-Z!\"#$%&'()*+,-./:;<=>?@[\\]^_`{¦}~]")){
	    				currentCell.setText(String.valueOf(event.getCharCode()));
	    				if(nextCell != null){
	    					nextCell.setFocus(true);
	    				}
	    			}
	    			// The key is cancelled whether or not it matched, so the box never inserts
	    			// characters itself; only a matching character replaces the cell text, which
	    			// keeps each cell to at most one character.
	    			currentCell.cancelKey();
	    		}
	    		
	    		public void onKeyUp(KeyUpEvent event){
	    			VCellGridTextField currentCell = (VCellGridTextField)event.getSource();
	    			VCellGridTextField previousCell = getPreviousCell(currentCell);
	    			VCellGridTextField nextCell = getNextCell(currentCell);
	    			int keyCode = event.getNativeKeyCode();

	    			// Right and Left move focus one cell right or left. Delete and Backspace clear the
	    			// cell, then move forward or back. At either end, focus stays.
	    			if(keyCode == KeyCodes.KEY_RIGHT){
	    				if(nextCell != null){
	    					nextCell.setFocus(true);
	    				}
	    			}else if(keyCode == KeyCodes.KEY_LEFT){
	    				if(previousCell != null){
	    					previousCell.setFocus(true);
	    				}
	    			}else if(keyCode == KeyCodes.KEY_DELETE){
	    				currentCell.setText("");
	    				if(nextCell != null){
	    					nextCell.setFocus(true);
	    				}
	    			}else if(keyCode == KeyCodes.KEY_BACKSPACE){
	    				currentCell.setText("");
	    				if(previousCell != null){
	    					previousCell.setFocus(true);
	    				}
	    			}
	    		}
	    		
				@Override
    			public void onBlur(BlurEvent event){
					super.onBlur(event);
					// Send the whole grid's text to the server only when it changed
					if(VGridTextField.this.client != null && VGridTextField.this.paintableId != null
							&& !VGridTextField.this.getText().equals(VGridTextField.this.lattestSentValue)){
						// The final false queues the variable instead of sending it at once.
						VGridTextField.this.client.updateVariable(VGridTextField.this.paintableId, "getText",
								VGridTextField.this.getText(), false);
						VGridTextField.this.lattestSentValue = VGridTextField.this.getText();
					}
    			}
	    	};
	    }

	    // Removes the cells added by an earlier update before the new ones are added.
	    clear();
	    for(VCellGridTextField txt : tabTextFields){
	    	add(txt);
	    }
	    
	    this.setStyleName("v-gridtextfield");
    }
	
	/**
	 * Finds the cell by identity and returns null for the first cell or for a cell not in the
	 * array.
	 */
	private VCellGridTextField getPreviousCell(VCellGridTextField txt){
		for(int i=0 ;  i<tabTextFields.length ; i++){
			if(tabTextFields[i] == txt){
				if(i-1 >= 0){
					return tabTextFields[i-1];
				}else{
					return null;
				}
			}
		}
		return null;
	}
	
	private VCellGridTextField getNextCell(VCellGridTextField txt){
		for(int i=0 ; i<tabTextFields.length ; i++){
			if(tabTextFields[i] == txt){
				if(i+1 < tabTextFields.length){
					return tabTextFields[i+1];
				}else{
					return null;
				}
			}
		}
		return null;
	}

	public String getText(){
		String res = "";
		for(VCellGridTextField txt : tabTextFields){
			res += txt.getText();
		}
		return res;
	}
	
	public void setText(String text){
		if(text == null){
			throw new NullPointerException();
		}
	    // Cell i takes the character at index i. For example, with four cells and "ab", cells 0
	    // and 1 get "a" and "b", and cells 2 and 3 keep their text.
	    for(int i=tabTextFields.length - 1 ; i>=0 ; i--){
	    	if(i < text.length()){
	    		tabTextFields[i].setText(text.charAt(i) + "");
	    	}
	    }
    }
	
	@Override
	public void updateFromUIDL(UIDL uidl, ApplicationConnection client){
	    // When updateComponent reports that it handled the update, the cells stay as they are.
	    if (client.updateComponent(this, uidl, true)) {
	        return;
		}
        this.client = client;
        paintableId = uidl.getId();
        int nbCar = uidl.getIntAttribute("nbCar");
        tabTextFields = new VCellGridTextField[nbCar];
        
        buildGUI();
        
        String text = uidl.getStringVariable("getText");
        setText(text);
    }
}
