/*
 * Text actor whose digits follow a SmoothCounter: setValue only changes the counter's target, and
 * each act() call asks the counter to update and rebuilds the text only when update() returns
 * true.
 */
package com.melvonex.newworld.ui;

import com.alralor.scene.GlyphFont;
import com.app.scene.actor.TexStringActor;

public class CounterLabel extends TexStringActor
 {
	SmoothCounter counter;
	final StringBuilder text2=new StringBuilder();
	
	public CounterLabel(GlyphFont font, long initValue)
	{
		super(font);
		this.counter = new SmoothCounter(initValue);
		super.setText(buildText());
	}
	
	private StringBuilder buildText(){
		return counter.formatInto(text2);
	}

	final CounterLabel setValue(long value)
	{
		counter.setTarget(value);
		return this;
	}
	
    @Override
    public void act(float delta)
    {
        super.act(delta);
        if(counter.update()){
			super.setText(buildText());
		}
    }

}
