/*
 * A power item that launches the avatar upward when applied, adding its impulse to upward velocity
 * and otherwise replacing it.
 */
package unnamed;

public final class BoostItem extends ItemBase
{
	public static float size;
	public static int score;
	
	public final int getScore() { return score; }
	
	public final float getDuration() { return 0f; }
	
	public final int getLayer() { return 1; }
	
	public final boolean expire(boolean expired) { return true; }
	
	public static float impulse = 50.0f;
	
	public final void apply()
	{
		// For example, a vertical velocity of 10 becomes 60, while -20 becomes 50.
		if (Avatar.body.velocity.components[1] > 0f)
			Avatar.body.velocity.components[1] += impulse;
		else
			Avatar.body.velocity.components[1] = impulse;
		
		UserInterface.showHudMessage(Messages.jumpMessage);
	}
}
