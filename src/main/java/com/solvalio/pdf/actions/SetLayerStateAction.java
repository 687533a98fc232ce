package com.solvalio.pdf.actions;

import com.solvalio.pdf.Layer;
import com.solvalio.pdf.io.Messages;

import java.util.List;
import java.util.Vector;

/**
 * The SetLayerStateAction defines an action to change the state of the layers in a document.
 * 
 */
public class SetLayerStateAction extends Action2 {

	private Vector<LayerState> layerStates;
	
	public static String DESCRIPTION = Messages.INSTANCE.getString("SetOCGStateDesc"); //$NON-NLS-1$
	
	/**
	 * Matched against LayerState.getState in toString; any value other than OFF or TOGGLE is shown
	 * as Show.
	 */
	public static int STATE_ON = 0;
	public static int STATE_OFF= 1;
	public static int STATE_TOGGLE  = 2;
	
	/**
	 * Creates a new SetLayerStateAction
	 * @param layerStates Container for the layer states
	 */
	public SetLayerStateAction(Vector<LayerState> layerStates) {
		this.layerStates = layerStates;
	}
	
	/**
	 * Returns the string representing the action type
	 */
	@Override
	public String getType() {
		return "SetOCGState"; //$NON-NLS-1$
	}
	
	/**
	 * Returns description
	 */
	@Override
	public String getDescription() {
		return DESCRIPTION;
	}
	
	/**
	 * Returns the set of layer states
	 */
	public Vector<LayerState> getLayerStates() {
		return layerStates;
	}
	
	
	
	/**
	 * Class describing the states in the action.
	 *
	 */
	public static class LayerState {
		private int state;
		private Vector<Layer> layers;
		/**
		 * Creates a new layer state
		 * @param state State of the given layer
		 * @param layers Layers to have the given state
		 */
		public LayerState(int state, Vector<Layer> layers) {
			this.state = state;
			this.layers = layers;
		}
		
		/** 
		 * @return Layer state
		 */
		public int getState() {
			return state;
		}
		
		/** 
		 * @return Set of layers
		 */
		public Vector<Layer> getLayers() {
			return layers;
		}
	}

	/**
	 * Returns a string representation of the set layer state action
	 * @return String representation of action
	 */
	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer(DESCRIPTION);
	
		LayerState lState = null;
		int state;
		List<Layer> layers;
		StringBuffer layerStr;
		// Each entry adds "; " plus a verb and a comma-separated layer list, for example "desc;
		// Show  A, B".
		for (int i=0; i<layerStates.size(); ++i){
			lState = layerStates.get(i);
			state =  lState.getState();
			buff.append("; ");
			if (state == STATE_TOGGLE)
				buff.append(Messages.INSTANCE.getString("Toggle") + ' ');
			else if (state == STATE_OFF)
				buff.append(Messages.INSTANCE.getString("Hide") + ' ');
			else
				buff.append(Messages.INSTANCE.getString("Show") + ' ');
				
			layers = lState.getLayers();
			layerStr = new StringBuffer();
			for (int j=0; j<layers.size(); ++j)
				layerStr.append(" " + layers.get(j) + ',');
			
			// Drops the trailing comma; an empty layer list adds only the verb.
			if (layerStr.length() > 0)
				buff.append(layerStr.substring(0, layerStr.length()-1));
		}
		return buff.toString();		
	}
}
