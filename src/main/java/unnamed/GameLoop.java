/*
 * Thread that runs the game's frame loop. Each pass measures the elapsed milliseconds, reads key
 * states, finds the keys just released, routes input by viewport mode, advances the app by the
 * elapsed seconds and renders. Only one loop runs at a time, because start stops and joins the
 * loop held in the static current before starting. requestStop and interrupt end the loop by
 * clearing running. After finished is set, run destroys the app if it caught an OutOfMemoryError
 * or RuntimeException or was stopped with err true.
 */
package unnamed;

import com.quanoro.pba.application.App;

import javax.microedition.m3g.Graphics3D;

public final class GameLoop extends Thread{
    /**
     * volatile so a stop written by another thread is seen by the loop on its next pass.
     */
    private volatile boolean running;
    public boolean finished = true;
    private long frameDelta;
    private boolean errored;
    private int keys;
    private int released;
    private int previousKeys;
    
    private static GameLoop current = null;

    public GameLoop(){
        super();
    }
    
    public GameLoop(String name){
        super(name);
    }
    
    /**
     * The old loop's interrupt clears its running flag, and join waits for its run to return; an
     * InterruptedException while waiting is ignored and this loop still becomes current.
     */
    private void replaceCurrent(){
        if(current != null){
            if(current.isAlive()){
                current.interrupt();
                
                try{
                    current.join();
                }catch(InterruptedException e){
                };
            }
        }
        
        current = this;
    }
    
    public final void run() {
        App app = App.instance;        
        GameScreen canvas = app.appCanvas;
        long lastFrame = 0, beginFrame, thisFrame = 0;
        
        beginFrame = System.currentTimeMillis();
        
        keys = 0;
        released = 0;
        previousKeys = 0;
        
        try {
            running = true;
            finished = false;
            
            // Clears any lights left in the shared M3G Graphics3D immediate-mode state before the
            // first frame.
            Graphics3D.getInstance().resetLights();
            
            while(running) {
                long tick = System.currentTimeMillis() - beginFrame;
                
                // frameDelta is the milliseconds since the previous pass, e.g. ticks 1000 then
                // 1033 give 33, passed to update as 0.033 seconds.
                frameDelta = tick - thisFrame;
                thisFrame = tick;

                // Input, update and render run only while the canvas is shown and sceneLoaded is
                // false; frameDelta is still measured on every pass.
                if(canvas.isShown() && app.sceneLoaded == false) {                    
                    keys = canvas.getKeyStates();
                    // One bit for each key held on the previous pass but not now, e.g. previous
                    // 0b0110 and now 0b0100 give 0b0010.
                    released = (previousKeys & ~keys);
                    previousKeys = keys;
                    
                    // Do input / physics
                    switch(app.viewportMode){
                        // Mode 0 sends keys to the attract handler and mode 1 to the playing
                        // handler; any other mode skips input but still updates and renders.
                        case 0:
                            app.keyEventAttract(released, keys);
                        break;
                        
                        case 1:
                            app.keyEventPlaying(released, keys);
                        break;                    
                    }
                    
                    app.update(frameDelta / 1000.0f);

                    canvas.renderFrame();
                    canvas.updateKeyStates();
                    
                    // Lets other threads run between frames; there is no fixed-rate sleep, so
                    // frameDelta carries the real elapsed time.
                    yield();
                }
            }
        } catch(OutOfMemoryError e) {            
            errored = true;
        } catch(RuntimeException e) {
            errored = true;
        } finally {
            // Set in finally so it turns true even when the loop ends by an error.
            synchronized(this){
                finished = true;
            }
        }
        
        if(errored){
            app.destroyApp();
        }
    }

    public final synchronized void requestStop(boolean err) {
        running = false;
        errored = err;
    }

    /**
     * Overrides Thread.interrupt to end the loop by clearing running instead of interrupting the
     * thread; errored false means run will not destroy the app.
     */
    public final synchronized void interrupt() {
        running = false;
        errored = false;
    }
    
    public final void resetKeys(){        
        keys = 0;
        released = 0;
        previousKeys = 0;
    }
    
    public final void start() throws IllegalThreadStateException{
        // The previous loop is stopped and joined before this thread starts, so two loops never
        // drive the app at once.
        replaceCurrent();
        resetKeys();
        
        super.start();
    }
}
