package unnamed;

import com.quanoro.pba.application.App;

public abstract class ItemBase extends GameObject
{
    public static float respawnDelay = 20.0F;
    public boolean active;
    private float remaining;
    private float timer;
    public float travel;
    public boolean enabled2 = true;
    public boolean movable = true;
    private Billboard shape;

    public abstract void update();

    public abstract int getKind();

    public abstract float getScale();

    public abstract boolean onHit(final boolean cancel);

    public abstract int getLayer();

    public final boolean collidesWith(final BoundingSphere sphere)
    {
        return (this.enabled2 && super.collidesWith(sphere));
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

    public static final void loadConfig(final App app)
    {
        respawnDelay = Float.parseFloat(app.getAppProperty("semc-smb-item-respawn"));
        BouncePowerup.kind = Integer.parseInt(app.getAppProperty("semc-smb-item-bounce-score"));
        BouncePowerup.bounceAxis = Float.parseFloat(app.getAppProperty("semc-smb-item-bounce-mod"));
        BouncePowerup.scale = Float.parseFloat(app.getAppProperty("semc-smb-item-bounce-dur"));
        BoostState.boostLevel = Integer.parseInt(app.getAppProperty("semc-smb-item-goal-score"));
        BoostState.boostCap = Float.parseFloat(app.getAppProperty("semc-smb-item-goal-dur"));
        Throttle.level = Integer.parseInt(app.getAppProperty("semc-smb-item-gravity-score"));
        Throttle.boost = Float.parseFloat(app.getAppProperty("semc-smb-item-gravity-mod"));
        Throttle.maxSpeed = Float.parseFloat(app.getAppProperty("semc-smb-item-gravity-dur"));
        SpeedOption.level = Integer.parseInt(app.getAppProperty("semc-smb-item-pinball-score"));
        SpeedOption.scale2 = Float.parseFloat(app.getAppProperty("semc-smb-item-pinball-mod"));
        SpeedOption.maxValue = Float.parseFloat(app.getAppProperty("semc-smb-item-pinball-dur"));
        BoostItem.level = Integer.parseInt(app.getAppProperty("semc-smb-item-rocket-score"));
        BoostItem.impulse = Float.parseFloat(app.getAppProperty("semc-smb-item-rocket-mod"));
        Pickup.level = Integer.parseInt(app.getAppProperty("semc-smb-item-score"));
    }

    public final void updateBounce(final float deltaTime)
    {
        int stackIndex = ObjectPool.acquireIndex();

        try
        {
            this.timer = Math.max(0.0F, this.timer - (10.0F * deltaTime));

            if (this.timer <= 0.1F)
            {
                this.setEnabled(false);
            }
            else
            {
                float t = 1.0F - (this.timer / this.scale);
                Vector4 delta = ObjectPool.obtain();
                final Vector4 target = Avatar.body.shape.center;
                Vector4 source = ObjectPool.obtain().set(this.prevX, this.prevY, this.prevZ, 1.0F);
                delta.setDifference(target, source).scale(t);
                source.add(delta);
                this.prevX = source.components[0];
                this.prevY = source.components[1];
                this.prevZ = source.components[2];

                if (this.shape != null)
                {
                    this.shape.setScale2(this.timer, this.timer);
                    this.shape.setPosition(this.prevX, this.prevY, this.prevZ);
                }
            }
        }
        catch (Exception e) {}
        finally
        {
            ObjectPool.releaseIndex(stackIndex);
        }
    }

    public final void setEnabled(final boolean enabled)
    {
        if (this.shape == null)
        {
            return;
        }

        if (enabled)
        {
            this.timer = this.scale;
            this.shape.setScale2(this.timer, this.timer);
            this.prevX = this.x;
            this.prevY = this.y;
            this.prevZ = this.z;
            this.shape.setPosition(this.prevX, this.prevY, this.prevZ);
        }

        this.shape.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    public final boolean isFinished()
    {
        if (ConfigTokenizer.hasTokens(3))
        {
            try
            {
                int type = -1;
                boolean every = true;

                if (this instanceof BouncePowerup)
                {
                    this.timer = BouncePowerup.baseAxis;
                    type = 6;
                }
                else if (this instanceof BoostState)
                {
                    this.timer = BoostState.boostFactor;
                    type = 0;
                    every = false;
                }
                else if (this instanceof Throttle)
                {
                    this.timer = Throttle.drag;
                    type = 4;
                }
                else if (this instanceof SpeedOption)
                {
                    this.timer = SpeedOption.minValue;
                    type = 4;
                }
                else if (this instanceof BoostItem)
                {
                    this.timer = BoostItem.cooldown;
                    type = 6;
                }
                else if (this instanceof Pickup)
                {
                    this.timer = Pickup.speed;
                    type = 1;
                    every = false;
                }
                else if (this instanceof ResetOption)
                {
                    this.timer = ResetOption.ballSpeed;
                    type = 5;
                }
                else if (this instanceof BackOption)
                {
                    this.timer = BackOption.defaultValue;
                    type = 6;
                }

                final Vector4 position = ConfigTokenizer.nextVector();
                this.setPosition(position.components[0], position.components[1], position.components[2], this.timer + 2.0F);
                this.scale = this.timer;

                if (ConfigTokenizer.tokenCount() >= 4)
                {
                    String override = ConfigTokenizer.nextToken();

                    if (override.equalsIgnoreCase("add"))
                    {
                        every = false;
                    }
                }

                this.shape = Billboard.create(0, type, every, position, this.timer, this.timer);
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

    public final void advance(final float deltaTime)
    {
        if (!this.enabled2)
        {
            if (this.movable)
            {
                this.travel -= deltaTime;
            }

            if (super.enabled)
            {
                this.updateBounce(deltaTime);
            }
        }
    }

    public final void setEnabled2(final boolean enabled)
    {
        this.enabled2 = enabled;

        if (this.enabled2 && this.shape != null)
        {
            this.shape.release();
        }
    }
}
