/*
 * Tree of screen-layout nodes. Each node is placed by pinning its own anchor point to an anchor
 * point of its parent plus an offset, and a root sits at its offset. Positions are lazy: changes
 * call invalidate, which dirties the node and its whole subtree, and layout runs on the next
 * render or anchored-position query. update, render, applyMode and setVisible each walk the tree
 * depth first, parent before children. Anchors combine a horizontal part (masked by 12) and a
 * vertical part (masked by 3).
 */
package unnamed;

public abstract class LayoutNode{
    // Horizontal anchors: 4 left, 8 center, 12 right. Vertical anchors: 1 top, 2 center, 3 bottom.
    public static int horizontalMask = 12;
    public static int verticalMask = 3;
    
    /**
     * Set by addChild, which refuses a child that already has a parent; no method here clears it.
     */
    private LayoutNode parent;
    private ItemList children;
    private boolean dirty = true;
    /**
     * posX and posY hold where this node's own anchor point lies, not necessarily its top-left
     * corner.
     */
    private int posX = 0;
    private int posY = 0;
    private boolean visible = true;
        
    // left | top
    private int slotAnchor = 5;
    
    // left | top
    private int anchor = 5;
    /**
     * -1 means use the parent's size, or the screen's for a root (see getWidth and getHeight).
     */
    public int width = 0;
    public int height = 0;
    private int offsetX = 0;
    private int offsetY = 0;
    
    public final LayoutNode addChild(LayoutNode child, int anchor){
        if(children == null) children = new ItemList();
        
        // A child that already has a parent is returned unchanged and not added; anchor is the
        // point on this node that the child's own anchor attaches to.
        if(child.parent != null) return child;
        
        child.parent = this;
        child.slotAnchor = anchor;
        
        child.invalidate();
        
        children.add(child);
        
        return child;
    }
    
    public final LayoutNode setAnchor(int anchor){
        this.anchor = anchor;
        
        // A dirty node will be laid out again anyway, so only a clean node is invalidated, which
        // also dirties its subtree.
        if(!dirty) invalidate();
        
        return this;
    }
    
    public final LayoutNode setOffset(int x, int y){
        offsetX = x;
        offsetY = y;
        
        if(!dirty) invalidate();
        
        return this;
    }
    
    /**
     * The flag is copied to every descendant; update and render still recurse into a hidden node's
     * children, and each child checks its own flag.
     */
    public final void setVisible(boolean show){
        visible = show;
        
        if(children != null){
            for(int i=0; i < children.size(); ++i){
                LayoutNode child = children.get(i);
                
                child.setVisible(show);
            }
        }        
    }
    
    public void onUpdate(float dt){
    }
    
    public void onRender(){
    }
    
    public void onModeChanged(int mode){
    }
    
    public final void update(float dt){
        if(visible) onUpdate(dt);
        
        if(children != null){
            for(int i=0; i < children.size(); ++i){
                LayoutNode child = children.get(i);
                
                child.update(dt);
            }
        }
    }
    
    public final void render(){
        // Lay out before drawing so onRender reads current positions; each child lays itself out
        // in its own render call.
        if(dirty) layout();
        
        if(visible) onRender();
        
        if(children != null){
            for(int i=0; i < children.size(); ++i){
                LayoutNode child = children.get(i);
                
                child.render();
            }
        }
    }
    
    public final void applyMode(int mode){
        onModeChanged(mode);
        
        if(children != null){
            for(int i=0; i < children.size(); ++i){
                LayoutNode child = children.get(i);
                
                child.applyMode(mode);
            }
        }        
    }
    
    /**
     * Converts posX, the x of this node's own horizontal anchor, to the x of another anchor by
     * stepping back to the left edge and then forward. E.g. anchor right (12), posX 100, width 40,
     * asking for centre (8): 100 - 40 + 20 = 80. Values other than 8 and 12 count as left.
     */
    public final int getAnchoredX(int anchorMode){
        if(dirty) layout();
        
        final int anchorH = anchor & horizontalMask;
            
        if(anchorMode == anchorH) return posX;
        
        int out = 0;
            
        switch(anchorH){
        case 8:
            // The shift halves the width rounding down, so an odd width puts the centre one pixel
            // left of exact.
            out -= getWidth() >> 1;
            break;
            
        case 12:
            out -= getWidth();
            break;                  
                
        default:
            break;
        }
            
        switch(anchorMode){
        case 8:
            out += getWidth() >> 1;
            break;
            
        case 12:
            out += getWidth();
            break;                  
                
        default:
            break;
        }
            
        return posX + out;
    }
    
    /**
     * Same conversion vertically, with top 1, centre 2 and bottom 3; e.g. anchor centre (2), posY
     * 50, height 30, asking for top (1): 50 - 15 = 35.
     */
    public final int getAnchoredY(int anchorMode){            
        if(dirty) layout();
            
        final int anchorV = anchor & verticalMask;
            
        if(anchorMode == anchorV) return posY;
            
        int out = 0;
            
        switch(anchorV){
        case 2:
            out -= getHeight() >> 1;
            break;
            
        case 3:
            out -= getHeight();
            break;                  
                
        default:
            break;
        }
            
        switch(anchorMode){
        case 2:
            out += getHeight() >> 1;
            break;
            
        case 3:
            out += getHeight();                    
            break;                  
                
        default:
            break;
        }
            
        return posY + out;
    }
    
    public final int getWidth(){
        // -1 inherits the parent's width, recursing up until a node with a set width or the root,
        // which uses the screen width.
        if(width == -1){
            return parent != null ? parent.getWidth() : UserInterface.getScreenWidth();
        }else{
            return width;
        }
    }
    
    public final int getHeight(){
        if(height == -1){
            return parent != null ? parent.getHeight() : UserInterface.getScreenHeight();
        }else{
            return height;
        }        
    }
    
    /**
     * Expands the rectangle (minX, minY, maxX, maxY) in bounds to contain all descendants of this LayoutNode.
     */
    public final void expandBounds(int[] bounds){
        // bounds must already hold a rectangle or the inverted start values; a node with no
        // children leaves it unchanged.
        if(children == null) return;
        
        for(int i=0; i < children.size(); ++i){
            int minX, minY, maxX, maxY;
            
            LayoutNode child = children.get(i);
            
            // Each child adds its left, top, right and bottom edges, derived from its own anchor
            // position.
            minX = child.getAnchoredX(4);
            minY = child.getAnchoredY(1);
            maxX = child.getAnchoredX(12);
            maxY = child.getAnchoredY(3);
            
            if(minX < bounds[0]) bounds[0] = minX;
            if(minY < bounds[1]) bounds[1] = minY;
            if(maxX > bounds[2]) bounds[2] = maxX;
            if(maxY > bounds[3]) bounds[3] = maxY;
            
            // Positions are absolute screen coordinates, so grandchildren can be merged into the
            // same rectangle directly.
            child.expandBounds(bounds);
        }        
    }
    
    public final void invalidate(){
        dirty = true;
        
        // Descendants are dirtied too, because their positions come from this node's anchored
        // points.
        if(children != null){
            for(int i=0; i < children.size(); ++i){
                LayoutNode child = children.get(i);
                
                child.invalidate();
            }
        }
    }
    
    public final void layout(){
        if(parent != null){        
            // Reading the parent's anchored point lays out the parent first if it is dirty, so
            // positions resolve from the root downward.
            posX = parent.getAnchoredX(slotAnchor & horizontalMask) + offsetX;
            posY = parent.getAnchoredY(slotAnchor & verticalMask) + offsetY;
        }else{
            posX = offsetX;
            posY = offsetY;
        }
        
        dirty = false;
    }
}
