package unnamed;

import engine.Renderer;

import java.io.DataInputStream;

/**
 * A missile that leaves a smoke trail behind it and can curve towards a target.
 */
public final class TrailedMissile extends GameEntity {

   /** The ten smoke trail segments, the first one at the missile. */
   public ProjectedSprite[] trailSegments = null;

   /** The sprites used for the smoke trail. */
   public static DirectionalMap smokeSprites = null;

   /** The target that the missile curves towards, if set. */
   public GameEntity target;

   /** Scratch vector for the direction to the target. */
   private static FixedVector2 scratchVector = new FixedVector2();

   /**
    * Creates a new missile and its smoke trail segments.
    */
   public TrailedMissile() {
      // If the trail segments have not yet been created, create them.
      if (trailSegments == null) {
         // trailSegments is an instance field, so every missile builds its own ten segments. The
         // static smokeSprites is reloaded and replaced by each construction.
         trailSegments = new ProjectedSprite[10];

         try {
            smokeSprites = new DirectionalMap(new DataInputStream(this.getClass().getResourceAsStream("/smoke.ars")));
         } catch (Exception e) {
            // If loading fails, the segments are still created with whatever smokeSprites then
            // holds.
            e.printStackTrace();
         }

         for (int i = 0; i < 10; ++i) trailSegments[i] = new ProjectedSprite(smokeSprites, 11);
      }
   }

   /**
    * Renders the missile and then its visible smoke trail segments. The trail is updated first when clip is 0.
    *
    * @param graphics Renderer to draw with.
    * @param clip Render pass value, passed on to the segments.
    * @throws Exception From drawing.
    */
   public final void render(Renderer graphics, int clip) throws Exception {
      // The trail advances only on the clip 0 pass, so it moves once per frame and not once per
      // pass.
      if (clip == 0) updateTrail();

    super.render(graphics, clip);

      for (int i = 0; i < 10; ++i) {
         trailSegments[i].height = height;
         // An x of -1 marks a hidden segment, as set by hideSegments.
         if (trailSegments[i].position.x != -1) trailSegments[i].render(graphics, clip);
      }
   }

   /** Updates the smoke trail for this missile. */
   private void updateTrail() {
      // If the target has been specified, adjust our flight direction towards it.
      if (target != null) {
         scratchVector.x = (target.position.x - position.x);
         scratchVector.y = (target.position.y - position.y);

         scratchVector.normalizeFast();

         // Adding twice the unit vector to the target and renormalising gives a gradual turn
         // rather than an instant snap.
         direction.x += (scratchVector.x * 2);
         direction.y += (scratchVector.y * 2);

         direction.normalizeFast();
      }

      // Shift every segment one place back along the trail.
      for (int i = 9; i > 0; --i) {
         trailSegments[i].position.x = trailSegments[i - 1].position.x;
         trailSegments[i].position.y = trailSegments[i - 1].position.y;
      }

      trailSegments[0].position.x = position.x;
      trailSegments[0].position.y = position.y;

      // 0x5a is 90, a quarter turn added to the angle of (x, -y).
      heading = MathUtil.angleOf(direction.x, -direction.y) + 0x5a;
   }

   public final void hideSegments() {
      for (int i = 0; i < 10; ++i) trailSegments[i].position.x = -1;
   }
}
