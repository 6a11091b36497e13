package unnamed;

import engine.Renderer;

/**
 * Something the renderer draws once per slice, in queue order.
 */
public interface Drawable {

    void render(Renderer r, int slice) throws Exception;
}
