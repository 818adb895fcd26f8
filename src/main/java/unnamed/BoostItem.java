package unnamed;

public final class BoostItem extends ItemBase
{
	public static float cooldown;
	public static int level;
	
	public final int getKind() { return level; }
	
	public final float getScale() { return 0f; }
	
	public final int getLayer() { return 1; }
	
	public final boolean onHit(boolean deflector) { return true; }
	
	public static float impulse = 50.0f;
	
	public final void update()
	{
		if (Avatar.body.velocity.components[1] > 0f)
			Avatar.body.velocity.components[1] += impulse;
		else
			Avatar.body.velocity.components[1] = impulse;
		
		UserInterface.showHudMessage(Messages.jumpMessage);
	}
}
