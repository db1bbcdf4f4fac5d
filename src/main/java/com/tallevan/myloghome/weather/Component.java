/*
 * Plain base class with index, offset, extent and count fields and empty refresh and select hooks.
 */
package com.tallevan.myloghome.weather;

public class Component {
    int index, offsetX, offsetY, extentX, extentY;
    int count = 0;
    
    public void refresh() {
    }
    
    public void select(int x) {
    }
}
