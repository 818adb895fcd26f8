/*
 * Counts remaining down by each update's dt; once it reaches zero it clamps to 0 and refresh fires
 * the control's event.
 */
package unnamed;

public final class CountdownTimer extends ValueControl{
    public float remaining = 0;
    
    public final void refresh() {
        remaining = 0.0f;
        
        fireEvent();
    }

    public final void onUpdate(float dt){
        // 0 means idle, so each countdown fires only once.
        if(remaining == 0.0f) return;        
        remaining -= dt;
        
        if(remaining <= 0.0f){
            remaining = 0.0f;            
            refresh();
        }
    }
}
