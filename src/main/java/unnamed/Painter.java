/*
 * A contract for repainting a region, looking up strings by id and reporting ready and running
 * states.
 */
package unnamed;

public interface Painter {
   public abstract void drawRegion(int x, int y, int width, int height);
   public abstract String getString(int id);
   public abstract boolean isReady();
   public abstract boolean isRunning();
}
