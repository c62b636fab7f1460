/*
 * Serializable base bean exposing a protected name that only subclasses or same-package code can
 * assign.
 */
package com.go.core.data;

import java.io.Serializable;

public class CommonBean implements Serializable
{

    private static final long serialVersionUID = 8806390634473909946L;

    protected String name;
    
    public String getName() { 
    	return this.name;
    }
}
