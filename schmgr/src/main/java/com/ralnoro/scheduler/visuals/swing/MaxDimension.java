package com.ralnoro.scheduler.visuals.swing;

import java.awt.Dimension;

/**
 * A size that grows to hold every size given to max.
 */
public class MaxDimension extends Dimension
{
	private static final long serialVersionUID = 1L;

	public MaxDimension(int width, int height)
	{
		super(width, height);
	}

	public MaxDimension max(Dimension d)
	{
		width = Math.max(width, d.width);
		height = Math.max(height, d.height);
		return this;
	}
}
