/*
 * Plain container node whose size is either set directly or fitted to the span of its descendants.
 */
package unnamed;

public class LayoutBox extends LayoutNode{
    public LayoutBox() {
        super();
    }
    
    public final LayoutBox setSize(int w, int h){
        width = w;
        height = h;
        
        invalidate();
        
        return this;
    }
    
    public final LayoutBox fitToChildren(){
        // An inverted rectangle (min at MAX_VALUE, max at MIN_VALUE) lets the first descendant set
        // every edge.
        int[] bounds = new int[4];
        
        bounds[0] = Integer.MAX_VALUE;
        bounds[1] = Integer.MAX_VALUE;
        bounds[2] = Integer.MIN_VALUE;
        bounds[3] = Integer.MIN_VALUE;
        
        expandBounds(bounds);
        
        // With no descendants the bounds stay unchanged and the size is kept; otherwise size spans
        // the union, e.g. children covering x 10..50 and 20..80 give width 70.
        if(bounds[0] == Integer.MAX_VALUE) return this;
        
        width = bounds[2] - bounds[0];
        height = bounds[3] - bounds[1];
        
        invalidate();
        
        return this;
    }
}
