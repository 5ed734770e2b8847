/*
 * Returned by DrawHandler.isOnBoundary for the edge near a point, or NONE.
 */
package com.dx.ebillett.seattool;

/**
 * The edge of a drawing that the pointer is on, for resizing it (NONE when it is on no edge).
 */
public enum Direction
{
	NONE, NORTH, SOUTH, EAST, WEST
}
