/*
 * Gives collectable items their shared behaviour. Items are placed from a configuration line: init
 * reads the position and an optional "add" flag from ConfigTokenizer after load, picks a billboard
 * size and type from the concrete subclass, and creates the billboard. While available, an item
 * collides normally. Once it is made unavailable, advance counts down respawnTimer and, while
 * still enabled, animatePickup shrinks the billboard and pulls it toward the avatar body until it
 * is hidden. loadConfig fills the subclasses' static tuning values from application properties.
 */
package unnamed;

import com.quanoro.pba.application.App;

public abstract class ItemBase extends GameObject
{
    /**
     * Shared by all items and overwritten by loadConfig.
     */
    public static float respawnDelay = 20.0F;
    public boolean running;
    /**
     * Counts down by deltaTime in update and is not clamped, so it can go negative.
     */
    private float remaining;
    /**
     * Current billboard edge size; it starts at scale and shrinks during the pickup animation.
     */
    private float displaySize;
    /**
     * Decremented only while the item is unavailable and movable; nothing here resets it.
     */
    public float respawnTimer;
    public boolean available = true;
    public boolean movable = true;
    private Billboard billboard;

    public abstract void apply();

    public abstract int getScore();

    public abstract float getDuration();

    public abstract boolean expire(final boolean expired);

    public abstract int getLayer();

    public final boolean collidesWith(final BoundingSphere sphere)
    {
        return (this.available && super.collidesWith(sphere));
    }

    public float getRemaining()
    {
        return this.remaining;
    }

    public void setRemaining(final float remaining)
    {
        this.remaining = remaining;
    }

    public void update(final float deltaTime)
    {
        this.remaining -= deltaTime;
        this.advance(deltaTime);
    }

    /**
     * A missing or malformed property makes the parse throw, leaving the values before it already
     * assigned and those after it unchanged.
     */
    public static final void loadConfig(final App app)
    {
        respawnDelay = Float.parseFloat(app.getAppProperty("semc-smb-item-respawn"));
        BouncePowerup.score = Integer.parseInt(app.getAppProperty("semc-smb-item-bounce-score"));
        BouncePowerup.restitution = Float.parseFloat(app.getAppProperty("semc-smb-item-bounce-mod"));
        BouncePowerup.duration = Float.parseFloat(app.getAppProperty("semc-smb-item-bounce-dur"));
        BoostState.score = Integer.parseInt(app.getAppProperty("semc-smb-item-goal-score"));
        BoostState.duration = Float.parseFloat(app.getAppProperty("semc-smb-item-goal-dur"));
        Throttle.score = Integer.parseInt(app.getAppProperty("semc-smb-item-gravity-score"));
        Throttle.gravityScale = Float.parseFloat(app.getAppProperty("semc-smb-item-gravity-mod"));
        Throttle.duration = Float.parseFloat(app.getAppProperty("semc-smb-item-gravity-dur"));
        SpeedOption.score = Integer.parseInt(app.getAppProperty("semc-smb-item-pinball-score"));
        SpeedOption.mass = Float.parseFloat(app.getAppProperty("semc-smb-item-pinball-mod"));
        SpeedOption.duration = Float.parseFloat(app.getAppProperty("semc-smb-item-pinball-dur"));
        BoostItem.score = Integer.parseInt(app.getAppProperty("semc-smb-item-rocket-score"));
        BoostItem.impulse = Float.parseFloat(app.getAppProperty("semc-smb-item-rocket-mod"));
        Pickup.score = Integer.parseInt(app.getAppProperty("semc-smb-item-score"));
    }

    public final void animatePickup(final float deltaTime)
    {
        // The slot index is passed back to releaseIndex in the finally block, so the release
        // happens on every path, including a swallowed exception.
        int stackIndex = ObjectPool.acquireIndex();

        try
        {
            // Shrinks by 10 units per unit of deltaTime, never below zero; at 0.1 or less the item
            // is disabled.
            this.displaySize = Math.max(0.0F, this.displaySize - (10.0F * deltaTime));

            if (this.displaySize <= 0.1F)
            {
                this.setEnabled(false);
            }
            else
            {
                // t grows from 0 toward 1 as the item shrinks, so each frame moves a growing
                // fraction of the remaining distance to the avatar. Example: scale 2 and
                // displaySize 1.5 give t 0.25, a quarter of the way from the previous position.
                float t = 1.0F - (this.displaySize / this.scale);
                Vector4 delta = ObjectPool.obtain();
                final Vector4 target = Avatar.body.shape.center;
                Vector4 source = ObjectPool.obtain().set(this.prevX, this.prevY, this.prevZ, 1.0F);
                delta.setDifference(target, source).scale(t);
                source.add(delta);
                // Only the display position prevX/Y/Z moves; x, y and z stay put, so
                // setEnabled(true) can return the billboard to the item's spot.
                this.prevX = source.components[0];
                this.prevY = source.components[1];
                this.prevZ = source.components[2];

                if (this.billboard != null)
                {
                    this.billboard.setScale(this.displaySize, this.displaySize);
                    this.billboard.setPosition(this.prevX, this.prevY, this.prevZ);
                }
            }
        }
        catch (Exception e) {}
        finally
        {
            ObjectPool.releaseIndex(stackIndex);
        }
    }

    /**
     * Before init has created a billboard, this does nothing, not even the superclass call.
     * Enabling restores full size and resets the display position to the item's own coordinates.
     */
    public final void setEnabled(final boolean enabled)
    {
        if (this.billboard == null)
        {
            return;
        }

        if (enabled)
        {
            this.displaySize = this.scale;
            this.billboard.setScale(this.displaySize, this.displaySize);
            this.prevX = this.x;
            this.prevY = this.y;
            this.prevZ = this.z;
            this.billboard.setPosition(this.prevX, this.prevY, this.prevZ);
        }

        this.billboard.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    /**
     * Needs ConfigTokenizer.load to have run on a line with at least three tokens. Returns false
     * when there are too few tokens or when a RuntimeException occurs while reading them or
     * creating the billboard.
     */
    public final boolean init()
    {
        if (ConfigTokenizer.hasTokens(3))
        {
            try
            {
                int type = -1;
                // Passed to Billboard.create; it is false by default for BoostState and Pickup,
                // and any item can clear it with a fourth token "add".
                boolean every = true;

                // A subclass not listed here keeps its current displaySize and type -1.
                if (this instanceof BouncePowerup)
                {
                    this.displaySize = BouncePowerup.size;
                    type = 6;
                }
                else if (this instanceof BoostState)
                {
                    this.displaySize = BoostState.size;
                    type = 0;
                    every = false;
                }
                else if (this instanceof Throttle)
                {
                    this.displaySize = Throttle.size;
                    type = 4;
                }
                else if (this instanceof SpeedOption)
                {
                    this.displaySize = SpeedOption.size;
                    type = 4;
                }
                else if (this instanceof BoostItem)
                {
                    this.displaySize = BoostItem.size;
                    type = 6;
                }
                else if (this instanceof Pickup)
                {
                    this.displaySize = Pickup.size;
                    type = 1;
                    every = false;
                }
                else if (this instanceof ResetOption)
                {
                    this.displaySize = ResetOption.size;
                    type = 5;
                }
                else if (this instanceof BackOption)
                {
                    this.displaySize = BackOption.size;
                    type = 6;
                }

                final Vector4 position = ConfigTokenizer.nextVector();
                this.setPosition(position.components[0], position.components[1], position.components[2], this.displaySize + 2.0F);
                this.scale = this.displaySize;

                // tokenCount includes the three coordinates already read, so a fourth token is the
                // next unread one.
                if (ConfigTokenizer.tokenCount() >= 4)
                {
                    String override = ConfigTokenizer.nextToken();

                    if (override.equalsIgnoreCase("add"))
                    {
                        every = false;
                    }
                }

                this.billboard = Billboard.create(0, type, every, position, this.displaySize, this.displaySize);
                this.setEnabled(true);
            }
            catch (RuntimeException e)
            {
                return false;
            }
        }
        else
        {
            return false;
        }

        return true;
    }

    /**
     * Called from update; it does nothing while the item is available.
     */
    public final void advance(final float deltaTime)
    {
        if (!this.available)
        {
            if (this.movable)
            {
                this.respawnTimer -= deltaTime;
            }

            if (super.enabled)
            {
                this.animatePickup(deltaTime);
            }
        }
    }

    /**
     * Only making the item available touches the billboard; making it unavailable just clears the
     * flag, so advance starts the countdown and pickup animation.
     */
    public final void setAvailable(final boolean available)
    {
        this.available = available;

        if (this.available && this.billboard != null)
        {
            this.billboard.reorient();
        }
    }
}
