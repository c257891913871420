/*
 * Fades a shared set of target colors toward one source color in timed steps. setSource starts a
 * fade, and update adds up ticks, stepping each target closer once 50 have accumulated. The source
 * is cleared when every target has reached it, which makes active false.
 */
package com.dorvaren.glUtils;

public class ColorUpdater {
	private ColorF m_Source;
	private float m_Factor = 0.1f;
	private long m_MinFrames = 50;
	private long m_CurrentTicks = 0;
	private ColorF[] m_Targets;
	public ColorUpdater(ColorF[] targets)
	{
		// Targets are kept by reference and reset to opaque black, so callers see the fade in
		// their own objects.
		m_Targets = targets;
		for(ColorF target : targets)
		{
			target.a = 1.0f;
			target.r = 0.0f;
			target.g = 0.0f;
			target.b = 0.0f;
		}
	}
	
	public ColorUpdater(ColorF[] targets, float factor)
	{
		m_Targets = targets;
		m_Factor = factor;
		for(ColorF target : targets)
		{
			target.a = 1.0f;
			target.r = 0.0f;
			target.g = 0.0f;
			target.b = 0.0f;
		}
	}
	
	public ColorF getSource() { return m_Source; }
	public ColorF[] getTargets() { return m_Targets; }
	public void setFactor(float factor) { m_Factor = factor; }
	
	public void setSource(ColorF source) 
	{ 
		m_CurrentTicks = 0;
		m_Source = source; 
	}

	public void setSource(int source)
	{
		m_Source = new ColorF(source);
	}

	public void update(long ticks)
	{
		if (m_Source != null)
		{
			m_CurrentTicks += ticks;
			if (m_CurrentTicks >= m_MinFrames)
			{
				// Only one step is taken per call, whatever the tick count: update(200) steps once
				// and keeps 150 for later calls.
				m_CurrentTicks -= m_MinFrames;
				boolean done = true;
				for(ColorF target : m_Targets)
				{
					// The non-short-circuit &= makes every target take its step even after one
					// reports it is not done.
					done &= target.snapTo(m_Source, m_Factor);
				}
				if (done)
				{
					m_Source = null;
				}
			}
		}
	}
	
	public boolean active()
	{
		return m_Source != null;
	}
}
