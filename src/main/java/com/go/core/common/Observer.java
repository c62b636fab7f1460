package com.go.core.common;

/**
 * Observer marker entity.
 * 
 */
public interface Observer
{
}
