/*
 * Animates sprite-sheet screens in a scene. createChannels builds four channels, and bindScreens
 * ties them to named nodes and their WeatherSky materials. trigger starts or advances one channel,
 * and update steps every channel once per frame by the engine's tick count. A frame is shown by
 * writing its cell offset into baseColor[0] and [1] of the material. createChannels must run
 * before bindScreens or trigger, which index the array without a null check.
 */
package com.tallevan.myloghome.weather;

import com.zalvorio.math.Vector3;
import com.selnorex.scene.Scene;
import com.selnorex.scene.SceneNode;
import com.tallevan.myloghome.GameScene;
import com.tallevan.myloghome.WeatherSky;

public final class ScreenAnimator
{

	GameScene owner; 
	
	public static final String[] names = { "TPC", "TTV", "TCons", };
	
	static final Vector3[] offsets =
	{
		new Vector3(181, 240, 97),
		new Vector3(-141, -409, 108),
		new Vector3(-172, -347, 36),
	};
	
	static final float[] scales =
	{
		22, 35, 40
	};
	
	
	Channel[] channels;
	int frameTime;
	
	
	public ScreenAnimator(GameScene owner)
	{
		this.owner = owner;
	}
	
	
	/**
	 * Reads names and scales by the index of offsets, so both need at least as many entries.
	 */
	public static void addScreens(Scene scene)
	{
		for (int i = 0; i < offsets.length; i++) scene.addNode(names[i], offsets[i], scales[i]);
	}
	
	
	public final void createChannels()
	{
		Channel c;
		
		channels = new Channel[4];
		
		c = new Channel(this, 8, 5);
		c.duration = 300;
		c.stop();
		channels[0] = c;

		c = new Channel(this, 8, 5);
		c.duration = 300;
		c.stop();
		channels[1] = c;
		
		c = new Channel(this, 8, 5);
		c.mode = 1;
		c.duration = 300;

		// Segment 0 counts down from 39, showing 39 to 36, and jumps on when it reaches 35.
		// Segment 1 shows 0 to 35 and repeats itself. Closing segment 2 shows 36 to 39, then
		// stops; frameCount acts as an exclusive end frame.
		c.addSegment(39, 35, 0, false);
		c.addSegment(0, 36, -1, true);
		c.addSegment(36, 40, 0, true);
		c.closingSegment = 2;
		c.stop();
		
		channels[2] = c;
		
		// Looping with duration 0, so it plays at once; its Fire node is not hidden in
		// bindScreens.
		c = new Channel(this, 4, 4);
		c.looping = true;
		c.start();
		channels[3] = c;
	}
	
	
	
	/**
	 * Indexes at or past the end, and empty slots, are ignored. In mode 1 a first trigger starts
	 * segment 0 after the delay, and a later one, once the delay has passed, jumps once to the
	 * closing segment. Other triggers in mode 1 do nothing. Other modes start only when stopped.
	 */
	public final void trigger(int index)
	{
		if (index < channels.length)
		{
			Channel c = channels[index];
			
			if (c != null)
			{
				switch(c.mode)
				{
					case 1:
					{
						if (c.playing) 
						{
							// a second trigger while running jumps to the closing segment
							if ((c.remaining < 0) && !c.finished)
							{
								c.finished = true;
								c.segmentFrame = -1;
								c.timer = 0;
								c.segmentIndex = c.closingSegment;
							}
						}
						else
						{
							c.playing = true;
							c.remaining = c.duration;					
							c.timer = 0;
							c.segmentIndex = 0;
							c.segmentFrame = -1;
							c.finished = false;
						}					
					}
					break;
					default:
					{
						if (!c.playing) c.start();
					}
					break;
				}
			}
		}
	}
	
	
	
	/**
	 * A missing node leaves that channel without a screen, so update skips its visibility and
	 * offset writes; a non-WeatherSky material makes the cast throw.
	 */
	public final void bindScreens(Scene scene)
	{
		SceneNode n;
		
		n = scene.findNode("Pc_screen_01");
		if (n != null) 
		{
			channels[0].screen = n;
			channels[0].screenSprite = (WeatherSky) n.getMaterial();
			n.setVisible(false);
		}

		n = scene.findNode("TV_screen_02");
		if (n != null) 
		{
			channels[1].screen = n;
			channels[1].screenSprite = (WeatherSky) n.getMaterial();
			n.setVisible(false);
		}
		
		n = scene.findNode("TV_screen_01");
		if (n != null) 
		{
			channels[2].screen = n;
			channels[2].screenSprite = (WeatherSky) n.getMaterial();
			n.setVisible(false);
		}
		
		n = scene.findNode("Fire");
		if (n != null) 
		{
			channels[3].screen = n;
			channels[3].screenSprite = (WeatherSky) n.getMaterial();
			channels[3].screenSprite.refCount = 2;
		}
	}
	
	
	public final void update()
	{
		Channel c;
		
		this.frameTime = owner.engine.ticks;
		
		if (channels != null)
		{
			for (int i = 0; i < channels.length; i ++)
			{
				if (channels[i] != null)
				{
					c = channels[i];
					
					switch(c.mode)
					{
						// segment playback: frames run through the list of segments
						case 1:
						{
							if (c.playing)
							{
								
								if ((c.remaining >= 0))
								{
									c.remaining -= c.owner.frameTime;
									// With duration 300 and 16 ticks per frame, the nineteenth
									// frame leaves remaining at -4 and shows the screen; stepping
									// starts that same frame.
									if ((c.remaining <= 0) && (c.screen != null))
									{
										c.screen.setVisible(true);
									}
								}
								
								if (c.remaining < 0)
								{
									if (c.segmentFrame < 0) c.segmentFrame = c.segments.get(c.segmentIndex).startFrame;
									
									c.timer += c.owner.frameTime;
									// At most one step per frame; subtracting tickPeriod keeps the
									// remainder for later.
									if (c.timer > c.tickPeriod) 
									{
										c.timer -= c.tickPeriod;
										
										if (c.segments.get(c.segmentIndex).forward)
										{
											if (++c.segmentFrame >= c.segments.get(c.segmentIndex).frameCount)
											{
												// jump is relative: 0 goes to the next segment, -1
												// repeats the current one.
												c.segmentIndex = c.segments.get(c.segmentIndex).jump + 1 + c.segmentIndex;
												
												if (c.segmentIndex >= c.segments.size())
												{
													c.stop();
													// Leaves the switch, so no offsets are written past
													// the last frame.
													break;
												}
												else
												{
													c.segmentFrame = c.segments.get(c.segmentIndex).startFrame;
												}
											}
										}
										else
										{
											if (--c.segmentFrame <= c.segments.get(c.segmentIndex).frameCount)
											{
												c.segmentIndex = c.segments.get(c.segmentIndex).jump + 1 + c.segmentIndex;
												
												if (c.segmentIndex >= c.segments.size())
												{
													c.stop();
													break;
												}
												else
												{
													c.segmentFrame = c.segments.get(c.segmentIndex).startFrame;
												}
											}
										}
									}
									
									// Frame 13 on an 8-column, 5-row sheet is column 5, row 1,
									// giving offsets 0.625 and 0.2.
									c.offsetX = c.cellWidth * (c.segmentFrame % c.cols);
									c.offsetY = c.cellHeight * (c.segmentFrame / c.cols);
									
									if (c.screenSprite != null)
									{
										c.screenSprite.baseColor[0] = c.offsetX;
										c.screenSprite.baseColor[1] = c.offsetY;
									}
								}
							}
						}
						break;
						// grid playback: steps through every cell row by row
						default:
						{
							if (c.playing)
							{
								if ((c.remaining >= 0))
								{
									c.remaining -= c.owner.frameTime;
									if ((c.remaining <= 0) && (c.screen != null))
									{
										c.screen.setVisible(true);
									}
								}
								else
								{
									// Stepping begins the frame after the delay ends, and the
									// first write is for column 1, not cell 0,0.
									c.timer += c.owner.frameTime;
									if (c.timer > c.tickPeriod) 
									{
										c.timer -= c.tickPeriod;
										
										if (++c.column >= c.cols)
										{
											c.column = 0;
											if (++c.row >= c.rows)
											{
												c.row = 0;
												if (!c.looping) c.stop();
											}
										}
										
										if (c.screenSprite != null)
										{
											c.screenSprite.baseColor[0] = c.cellWidth * c.column;
											c.screenSprite.baseColor[1] = c.cellHeight * c.row;
										}
									}
								}
							}
						}
						break;
					}
				}
			}
		}		
	}
}
