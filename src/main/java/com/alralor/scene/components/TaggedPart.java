package com.alralor.scene.components;

/**
 * A component stored under its tag, which must be set before adding. reset keeps the tag.
 */
public class TaggedPart extends Component {
    String tag;

    @Override
    public final Subsystem getSubsystem() {
        return Subsystem.PART;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void reset() {
        super.reset();
    }
}
