package nfc.type5;

import nfc.core.Refreshable;

/**
 * A generic base class for queued tag objects that can be flagged for a refresh.
 *
 */
public abstract class TagBase implements Refreshable
{
    /**
     * Both flags start true; markDirty clears valid.
     */
    protected boolean initialized = true;

    protected boolean valid = true;

    /**
     * Flag this object for a refresh
     */
    @Override
    public void markDirty()
    {
        valid = false;
    }
}
