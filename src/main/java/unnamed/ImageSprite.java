/*
 * Layout node that draws one sprite image with its top-left corner at the node's laid-out
 * position, sized from the image or from setBounds.
 */
package unnamed;

public final class ImageSprite extends LayoutNode{
    private Sprite image;
        
    public ImageSprite(String filename) {
        image = Sprite.load(filename, 0, 0);
        
        // On a failed load, width and height keep the node's defaults and onRender draws nothing.
        if(image == null) return;
        
        width = image.width;
        height = image.height;
    }
        
    public final boolean isLoaded() {
        return image != null ? true : false;
    }
    
    public final void setBounds(int x, int y, int w, int h) {
        if(image != null){
            // Shows only this sub-rectangle of the image and resizes the node to match; the layout
            // is invalidated even when the image is missing.
            image.setRegion(x, y, w, h);
        }
        
        width = w;
        height = h;
        
        invalidate();
    }
    
    public final void onRender(){
        if(image == null) return;
        
        // Draw from the top-left corner
        image.setPosition(getAnchoredX(4), getAnchoredY(1));
        image.draw();
    }    
}
