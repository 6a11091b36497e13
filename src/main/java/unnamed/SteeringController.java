package unnamed;

import java.util.Random;

/**
 * Steering controller that moves AI entities around the game world relative to a target.
 */
public final class SteeringController {

   /** Encapsulated game world reference. */
   private GameState world;

   /** Game world collision. */
   private GameWorld collision;

   /** Random object used to decide when to fire. */
   private Random random;

   /** Scratch vector. */
   private FixedVector2 tmpVector = new FixedVector2();

   /** Direction to the target. */
   private FixedVector2 toTarget = new FixedVector2();

   /** Direction from the target back to the controlled entity. */
   private FixedVector2 steerVector = new FixedVector2();

   /** Point behind the target. */
   private FixedVector2 targetPosition = new FixedVector2();

   /** Normalized direction to the point behind the target. */
   private FixedVector2 predictedPosition = new FixedVector2();

   /** Angle between the direction to the target and the entity's direction. */
   public int angleToTarget;

   /** Angle between the direction from the target and the target's direction. */
   public int targetAngle;

   /** Movement step computed from the current entity's speed. */
   public int stepOffset;

   /** Angle within which the entity turns away. */
   public int turnThreshold;

   /** Angle in front of the entity within which it attacks. */
   public int frontArc;

   /** Squared distance below which the close-range behaviour applies. */
   public int closeRange;

   /** Squared distance to the target object. Used in all different approach AI functions. */
   public int distance;

   /** Current object being a steerer. */
   public GameEntity currentEntity;

   /** Current steer target. */
   public Character targetEntity;

   // -- Methods ------------------------------------------------------------------------------------------------------------------------------------------------------------

   /**
    * @param world Reference to game-world to which belong the entities to control.
    */
   public SteeringController(GameState world) {
      this.world = world;
      // Collision checks and weapon actions all go through this GameWorld instance.
      collision = GameWorld.getInstance(world);
      random = new Random();
   }

   /**
    * Controls the entity with AI code to follow and try to intercept the specified target. This is a dumb AI.
    *
    * @param base AI entity, controlled by code.
    * @param target Target to follow.
    * @param offset Movement step passed to the collision check.
    * @param step Time step applied to the flash timer.
    */
   private void pursueTarget(GameEntity base, Character target, int offset, int step) {
      // The velocity is the direction turned a quarter turn and divided by 8 with an arithmetic
      // shift. For example, direction (800, 0) gives velocity (0, -100).
      if (collision.tryMove(base, base.direction, offset)) {
         base.velocity.x = base.direction.y >> 3;
         base.velocity.y = -base.direction.x >> 3;
      } else {
         // This branch is taken when direction.y and (y - x) >> 3 have opposite signs. It flattens
         // the direction and stops the entity.
         if ((base.direction.y < 0 && (base.direction.y - base.direction.x) >> 3 > 0) || (base.direction.y > 0 && (base.direction.y - base.direction.x) >> 3 < 0)) {
            base.direction.y = 0;
            base.velocity.x = 0;
            base.velocity.y = 0;
         } else if (base.direction.y != 0) {
            base.velocity.x = base.direction.y >> 3;
            base.velocity.y = -base.direction.x >> 3;
         } else {
            base.velocity.x = 0;
            base.velocity.y = 0;
         }
      }

      // flashTimer swings up at twice the step while cooldown is 2, until it passes 3000. It then
      // falls at one step per tick while cooldown is -1, until it drops below 0. Attacks happen
      // only on the rising half.
      if (base.flashTimer < 0) base.cooldown = 2;
      else if (base.flashTimer > 3000) base.cooldown = -1;
      // Any other cooldown, including a starting 0, is forced to -1 so the timer always moves.
      if (base.cooldown != 2 && base.cooldown != -1) base.cooldown = -1;
      base.flashTimer += step * base.cooldown;

      // Attack the target when it is in range.
      distance = MathUtil.distanceSquared(base.position, target.position);

      // 262144 is 512 squared, because distance is squared. The attack range is 512 units.
      if (distance < 262144 && base.cooldown > 0) {
         base.lockedTarget = target;

         // nextInt() % 10 can be negative, but it equals 0 about one time in ten. If both flags
         // are set, fireGun runs on the other ticks.
         if ((base.aiFlags & 2) != 0 && (random.nextInt()) % 10 == 0) {
            collision.steering.fireWeapon(base);
            target.markHit(base, -1);
         } else if ((base.aiFlags & 1) != 0) {
            collision.steering.fireGun(base);
            target.markHit(base, -1);
         }
      } else base.lockedTarget = null;
   }

   /**
    * Controls the entity with AI code to approach and try to intercept the specified target. This is a dumb AI.
    *
    * @param base AI entity, controlled by code.
    * @param target Target to approach.
    * @param offset Movement step passed to the collision check.
    */
   private void approachTarget(GameEntity base, Character target, int offset) {
      // The velocity is set only when tryMove returns true. Otherwise the previous velocity is
      // kept.
      if (collision.tryMove(base, base.direction, offset)) {
         tmpVector.copyFrom(base.direction);
         tmpVector.negate();
         // Twice the reversed direction, so direction + velocity turns the entity around
         // instead of cancelling to a zero direction.
         tmpVector.scale(512);
         base.velocity.copyFrom(tmpVector);
      }

      // Attack the target when it is in range.
      distance = MathUtil.distanceSquared(base.position, target.position);
      // This variant gates attacks on timer rather than the flashTimer cycle.
      if (distance < 262144 && base.timer == 0) {
         base.lockedTarget = target;

         if ((base.aiFlags & 2) != 0 && (random.nextInt()) % 10 == 0) {
            collision.steering.fireWeapon(base);
            target.markHit(base, -1);
         } else if ((base.aiFlags & 1) != 0) {
            collision.steering.fireGun(base);
            target.markHit(base, -1);
         }
      } else base.lockedTarget = null;
   }

   /**
    * Controls the entity with AI code approach and try to intercept the specified target. This is a dumb AI.
    *
    * @param base AI entity, controlled by code.
    * @param target Target to approach.
    * @param offset Time step applied to the flash timer.
    */
   private void chase(GameEntity base, Character target, int offset) {
      // Here offset is the raw tick count from updateAll, not the speed-scaled stepOffset.
      distance = MathUtil.distanceSquared(base.position, target.position);

      if (base.flashTimer < 0) base.cooldown = 2;
      else if (base.flashTimer > 3000) base.cooldown = -1;
      if (base.cooldown != 2 && base.cooldown != -1) base.cooldown = -1;
      base.flashTimer += offset * base.cooldown;

      // When in range, face a point ahead of the target, stop and attack.
      if (distance < 262144 && base.cooldown > 0) {
         // The entity faces a point 200 direction units ahead of the target and then holds still.
         base.direction.set(target.position.x + target.direction.x * 200 - base.position.x, target.position.y + target.direction.y * 200 - base.position.y);
         base.direction.normalizeFast();

         base.velocity.set(0, 0);
         base.lockedTarget = target;

         if ((base.aiFlags & 2) != 0 && (random.nextInt()) % 10 == 0) {
            collision.steering.fireWeapon(base);
            target.markHit(base, -1);
         } else if ((base.aiFlags & 1) != 0) {
            collision.steering.fireGun(base);
            target.markHit(base, -1);
         }
      } else base.lockedTarget = null;
   }

   /**
    * Accelerates the AI opponent up to its maximum.
    *
    * @param base Controlled object in the simulation.
    */
   private static void accelerate(GameEntity base) {
      // turretAngle serves as speed here, since stepOffset scales with it. Steps of 5 can
      // overshoot the maximum by up to 4 until clampSpeed runs.
      if (base.turretAngle < base.maxTurretAngle) base.turretAngle += 5;
   }

   /**
    * Decelerates the AI opponent down to its minimum.
    *
    * @param base Controlled object in the simulation.
    */
   private static void decelerate(GameEntity base) {
      if (base.turretAngle > base.minTurretAngle) base.turretAngle -= 5;
   }

   /**
    * Clamps the speed of the AI opponent between its minimum and maximum.
    *
    * @param base Controlled object in the simulation.
    */
   private static void clampSpeed(GameEntity base) {
      if (base.turretAngle < base.minTurretAngle) base.turretAngle = base.minTurretAngle;
      if (base.turretAngle > base.maxTurretAngle) base.turretAngle = base.maxTurretAngle;
   }

   /**
    * Controls the entity with AI code that circles the target, tries to get behind it and attacks when facing it.
    *
    * @param base AI entity, controlled by code.
    * @param target Target to approach.
    * @param offset Movement step passed to the collision check.
    */
   private void orbitTarget(GameEntity base, Character target, int offset) {
      // These thresholds are reset on every call. Angles are treated as degrees in 0 to 360.
      turnThreshold = 30;
      frontArc = 10;
      // 131072 is half of 512 squared, a range of about 362 units.
      closeRange = 131072;

      distance = MathUtil.distanceSquared(base.position, target.position);
      toTarget.set(target.position.x - base.position.x, target.position.y - base.position.y);
      toTarget.normalizeFast();
      steerVector.copyFrom(toTarget);
      steerVector.negate();

      targetPosition.copyFrom(target.position);
      // (1 << 15) / 32 = 1024, so this point lies 1024 direction units behind the target.
      targetPosition.offset(-((1 << 15) / 32) * target.direction.x, -((1 << 15) / 32) * target.direction.y);

      predictedPosition.set(targetPosition.x - base.position.x, targetPosition.y - base.position.y);
      predictedPosition.normalizeFast();

      // Angle for tracking/firing.
      angleToTarget = MathUtil.angleBetween(toTarget, base.direction);

      // Angle from the target.
      targetAngle = MathUtil.angleBetween(steerVector, target.direction);

      // The target stays locked at every range in this mode.
      base.lockedTarget = target;

      clampSpeed(base);

      // The low byte of scoreValue counts down the turn direction kept after a blocked move.
      if ((base.scoreValue & 0xff) > 0) --base.scoreValue;

      // This path returns early, skipping the speed changes and the normalisation at the end. With
      // angleToTarget exactly 180 and no count left, velocity and scoreValue stay unchanged.
      if (collision.tryMove(base, base.direction, offset)) {
         if ((base.scoreValue & 0xff) > 0 && ((base.scoreValue) & 0x0200) > 0) {
            base.scoreValue = 0x0220;
            base.velocity.set(-base.direction.y, base.direction.x);
         } else if ((base.scoreValue & 0xff) > 0 && ((base.scoreValue) & 0x0100) > 0) {
            base.scoreValue = 0x0120;
            base.velocity.set(base.direction.y, -base.direction.x);
         } else if (angleToTarget > 180) {
            base.scoreValue = 0x0220;
            base.velocity.set(-base.direction.y, base.direction.x);
         } else if (angleToTarget < 180) {
            base.scoreValue = 0x0120;
            base.velocity.set(base.direction.y, -base.direction.x);
         }
         return;
      }

      if (distance < closeRange) {
         // Close range: sidestep when facing the target, otherwise speed up.
         if (angleToTarget < 60) {
            base.velocity.set(base.direction.y, -base.direction.x);
         } else if (angleToTarget > 300) {
            base.velocity.set(-base.direction.y, base.direction.x);
         } else {
            accelerate(base);
         }
      } else if (distance < 262144) {
         // Mid-range approach. Turn away from a bad angle and attack when facing the target.
         if (targetAngle < turnThreshold && angleToTarget > 90) {
            base.velocity.set(-base.direction.y, base.direction.x);
            accelerate(base);
         } else if (targetAngle > 360 - turnThreshold && angleToTarget < 270) {
            base.velocity.set(base.direction.y, -base.direction.x);
            accelerate(base);
         }

         // The front arc spans 10 degrees on either side of straight ahead.
         if (((angleToTarget < frontArc) || (angleToTarget > 360 - frontArc))) {
            if ((base.aiFlags & 2) != 0 && (random.nextInt() % 10) == 0) {
               collision.steering.fireWeapon(base);
               target.markHit(base, targetAngle);
            } else if ((base.aiFlags & 1) != 0) {
               collision.steering.fireGun(base);
               target.markHit(base, targetAngle);
            }
         }

         // turnThreshold / 3 = 10, so this window is 170 to 190 degrees, exclusive.
         if (targetAngle > 180 - (turnThreshold / 3) && targetAngle < 180 + (turnThreshold / 3)) {
            // Behind the target: head straight at it when facing it, otherwise turn, and match its speed.
            if ((angleToTarget >= 30) && (angleToTarget <= 330)) {
               if (angleToTarget < 180) base.velocity.set(-base.direction.y, base.direction.x);
               else if (angleToTarget > 180) base.velocity.set(base.direction.y, -base.direction.x);
            } else base.velocity.set(toTarget.x, toTarget.y);

            // The entity matches the target's speed by stepping turretAngle toward the target's
            // value.
            if (target.turretAngle < base.turretAngle) decelerate(base);
            else accelerate(base);
         }
      } else {
         // Long range: head for the point behind the target.
         base.velocity.set(predictedPosition.x, predictedPosition.y);

         accelerate(base);
      }

      // Every path that falls through here leaves velocity normalised.
      base.velocity.normalizeFast();
   }


   /**
    * Updates all steering controlled entities.
    *
    * @param offset Game world ticks to which controller behavior must be adjusted.
    */
   public final void updateAll(int offset) {
      // GameState.level must be non-null, and every slot in entities must be filled.
      for (int i = 0; i < GameState.level.tiles.length; ++i) {
         // Do not update non-controllable or already dead objects.
         if (!GameState.level.tiles[i].updatable || GameState.level.tiles[i].dead) continue;

         // The target is always primaryHero.
         targetEntity = Level.primaryHero;
         currentEntity = GameState.level.tiles[i];

         // Integer division truncates. For example, turretAngle 40 with offset 3 gives 10 * 3 * 20
         // = 600, and a turretAngle below 4 gives 0.
         stepOffset = ((currentEntity.turretAngle / 4) * offset) * 20;

         // Flag values other than 9, 10, 12 and 14 are not steered.
         switch (((currentEntity)).flags) {
            case 9: {
               chase(currentEntity, targetEntity, offset);
               break;
            }

            case 10: {
               approachTarget(currentEntity, targetEntity, stepOffset);
               break;
            }

            case 12: {
               pursueTarget(currentEntity, targetEntity, stepOffset, offset);
               break;
            }

            case 14: {
               orbitTarget(currentEntity, targetEntity, stepOffset);
               break;
            }
         }
      }
   }
}
