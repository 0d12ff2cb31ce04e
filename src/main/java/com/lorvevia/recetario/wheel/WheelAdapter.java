package com.lorvevia.recetario.wheel;

public interface WheelAdapter {
    
    /** Wheel items count */
    public int getItemsCount();
    
    /**
     * Returns wheel item by index
     * @param index the item index
     * @return the wheel item text or null
     */
    public String getItem(int index);

	/**
	 * Length limit reported by the adapter. The interface fixes no unit or range.
	 */
	public int getMaximumLength();
}
