/*
 * Advances one frame of the level simulation and answers terrain and line-of-fire queries for it.
 * update moves the level's tiles, its first heroCount heroes and its missiles, and in format
 * version 0 spawns upcoming placements into free tile slots or checkpoints. It then tests hero,
 * tile and missile overlaps, lets CollisionHandler steer bots, knocks the primary hero back off
 * terrain and finally resolves finished death animations. findEvasionDirection is the shared
 * terrain probe behind missile deaths, knockback and tryMove, while traceShot casts a shot ray
 * against terrain, heroes and tiles. Most loops count with instance fields rather than locals, and
 * the current player, target and two scratch vectors are fields too, so no method may rely on
 * their values across a call to another method.
 */
package unnamed;

public final class GameWorld
{
    private static GameWorld me = null;
    public GameState game;
    /**
     * Created in the constructor with a reference back to this world and used for hits, crashes
     * and bot steering.
     */
    public CollisionHandler steering;
    public int distance;
    public int i;
    public int j;
    public int p;
    public Character player;
    public GameEntity target;
    public GameEntity otherSprite;
    public GameEntity[] sprites;
    public Character[] units;
    public TrailedMissile[] missiles;
    /**
     * Counts copied from the level at the start of update; the later loops in the same update use
     * these rather than re-reading the level.
     */
    public int spriteCount;
    public int unitCount;
    public int missileCount;
    public Placement[] obstacles;
    public Checkpoint checkpoint;
    
    public FixedVector2 scratchPos = new FixedVector2();
    public FixedVector2 scratchDir = new FixedVector2();
    
    /**
     * The first call creates the world with that call's GameState; every later call returns the
     * same instance and ignores its argument.
     */
    public static GameWorld getInstance(GameState state)
    {
        if (me == null)
            me = new GameWorld(state);

        return me;
    }
    
    private GameWorld(GameState g)
    {
        game = g;
        steering = new CollisionHandler(this);
    }
    
    /**
     * Probes terrain at one point category units from the subject: first along its direction, then
     * a quarter turn to (y, -x), then the opposite quarter turn. Returns 1, 2 or 3 for the first
     * blocked probe, or 0 when none is blocked or the subject is dead. A grounded subject (height
     * 0) is blocked by any terrain above zero; an airborne one only by terrain reaching at least
     * height minus radius, so at height 100 with radius 20 it clears terrain up to 79.
     */
    private int findEvasionDirection(GameEntity subject)
    {
        // scratchDir is shared scratch space: this method and traceShot overwrite it, so no caller
        // may expect its contents to survive a call.
        scratchDir.copyFrom(subject.direction);
        
        if ((subject != null) && (!subject.dead))
        {
            if (subject.height == 0)
            { 
                // The probe point is the position plus the direction scaled by category and
                // shifted back down from fixed point.
                if (GameState.level.renderer.heightAt(subject.position.x + ((scratchDir.x * subject.category) >> FixedMath.fixedShift), subject.position.y + ((scratchDir.y * subject.category) >> FixedMath.fixedShift)) > 0)
                    return 1;
                
                // Quarter-turn rotation in place: (x, y) becomes (y, -x).
                int dum = scratchDir.x;
                scratchDir.x = scratchDir.y;
                scratchDir.y = -dum;
                if (GameState.level.renderer.heightAt(subject.position.x + ((scratchDir.x * subject.category) >> FixedMath.fixedShift), subject.position.y + ((scratchDir.y * subject.category) >> FixedMath.fixedShift)) > 0)
                    return 2;
                
                // Negating gives the opposite side, (-y, x) relative to the original direction.
                scratchDir.x = -scratchDir.x;
                scratchDir.y = -scratchDir.y;
                if (GameState.level.renderer.heightAt(subject.position.x + ((scratchDir.x * subject.category) >> FixedMath.fixedShift), subject.position.y + ((scratchDir.y * subject.category) >> FixedMath.fixedShift)) > 0)
                    return 3;
                
                dum = scratchDir.x;
                scratchDir.x = -scratchDir.y;
                scratchDir.y = dum;
            }
            else if (GameState.level.renderer.heightAt(subject.position.x + ((scratchDir.x * subject.category) >> FixedMath.fixedShift), subject.position.y + ((scratchDir.y * subject.category) >> FixedMath.fixedShift)) >= subject.height - subject.radius)
                return 1;
            else
            {
                int dum = scratchDir.x;
                scratchDir.x = scratchDir.y;
                scratchDir.y = -dum;
                if (GameState.level.renderer.heightAt(subject.position.x + ((scratchDir.x * subject.category) >> FixedMath.fixedShift), subject.position.y + ((scratchDir.y * subject.category) >> FixedMath.fixedShift)) >= subject.height - subject.radius)
                    return 2;
                else
                {
                    scratchDir.x = -scratchDir.x;
                    scratchDir.y = -scratchDir.y;
                    if (GameState.level.renderer.heightAt(subject.position.x + ((scratchDir.x * subject.category) >> FixedMath.fixedShift), subject.position.y + ((scratchDir.y * subject.category) >> FixedMath.fixedShift)) >= subject.height - subject.radius)
                        return 3;
                }
            }
        }
        
        return 0;
    }
    
    /**
     * Advances every non-null entity that is both updatable and active; all others are left
     * untouched, timers included. The step length is dt times turretAngle times a unit vector,
     * shifted down by fixedShift.
     */
    private void moveSprites(GameEntity[] sp, int count, int dt) 
    {
        for (p = 0; p < count; p++)
        {
            if ((sp[p] != null) && (sp[p].updatable) && (sp[p].active))
            {
                sp[p].tick();

                if (!sp[p].dead)
                {
                    // Faction 2 ignores dt: its timer drops a fixed 300 per call, and in format
                    // version 0 its height follows timer >> 10, so a timer of 10540 becomes 10240
                    // and height 10. Its timer is exempt from the clamp below and can go negative.
                    if (sp[p].faction == 2)
                    {
                        sp[p].timer -= 300;
                        if (GameState.level.formatVersion == 0)
                            sp[p].height = sp[p].timer >> 10;
                    }
                    else
                    {
                        // In format version 0, faction 0 accumulates its facing direction into
                        // velocity and travels along the renormalized velocity, leaving direction
                        // and heading unchanged.
                        if ((sp[p].faction == 0) && (GameState.level.formatVersion == 0))
                        {                
                            sp[p].velocity.add(sp[p].direction);
                            sp[p].velocity.normalize();
                            sp[p].position.x += dt * sp[p].turretAngle * sp[p].velocity.x >> FixedMath.fixedShift;
                            sp[p].position.y += dt * sp[p].turretAngle * sp[p].velocity.y >> FixedMath.fixedShift;
                        }
                        else
                        {
                            // Otherwise velocity acts as a steering push: it bends direction,
                            // heading is recomputed from the new direction (angle with y flipped,
                            // plus 90), and the entity travels along direction.
                            sp[p].direction.add(sp[p].velocity);
                            sp[p].direction.normalize();
                            sp[p].heading = MathUtil.angleOf(sp[p].direction.x, -sp[p].direction.y) + 90;
                            sp[p].position.x += dt * sp[p].turretAngle * sp[p].direction.x >> FixedMath.fixedShift;
                            sp[p].position.y += dt * sp[p].turretAngle * sp[p].direction.y >> FixedMath.fixedShift;
                        }
                        sp[p].timer -= dt;
                    }
                }
                else
                {
                    sp[p].timer -= dt;
                }

                if ((sp[p].timer < 0) && (sp[p].faction != 2))
                    sp[p].timer = 0;
                
                // Outside format version 0 velocity is cleared after each move, so a push set
                // before update affects only that frame; in version 0 it keeps accumulating.
                if (GameState.level.formatVersion != 0)
                {
                    sp[p].velocity.x = 0;
                    sp[p].velocity.y = 0;
                }
            }
        }
    }
            
    /**
     * Missile movement. Unlike moveSprites it checks neither null nor flags, so every slot up to
     * count must hold an entity. A live missile climbs 10 per call, up to the primary hero's
     * height, and flies straight along its direction without steering.
     */
    private void advanceSprites(GameEntity[] sp, int count, int dt)
    {
        for (p = 0; p < count; p++)
        {
            sp[p].tick();
            
            if (!sp[p].dead)
            {
                sp[p].height += 10;
                if (sp[p].height > Level.primaryHero.height)
                    sp[p].height = Level.primaryHero.height;

                // The timer drains with speed: turretAngle 2048 and dt 50 take (2048 * 50) >> 10 =
                // 100 off it, while a dead missile loses plain dt.
                sp[p].timer -= ((sp[p].turretAngle * dt) >> 10);  //scaletime

                sp[p].position.x += (((sp[p].turretAngle * dt) * sp[p].direction.x) >> FixedMath.fixedShift);
                sp[p].position.y += (((sp[p].turretAngle * dt) * sp[p].direction.y) >> FixedMath.fixedShift);
            }
            else
            {
                sp[p].timer -= dt;
            }
        }
    }

    /**
     * Calls checkPlayerState on each dead entity whose animation has finished; update runs this
     * last, so entities killed by this frame's collisions are handled as soon as their animation
     * ends.
     */
    private void resolveLandings(GameEntity[] sp, int count)
    {
        for (i = 0; i < count; i++)
        {
            if (sp[i] != null)
            {
                if ((sp[i].dead) && (sp[i].isAnimationDone()))
                    sp[i].checkPlayerState();
            }
        }
    }
    
    public final void update(int dt)
    {
        if (GameState.level == null)
            return;

        // When the primary hero is no longer updatable a retry is requested, yet the rest of the
        // frame still runs.
        if (!Level.primaryHero.updatable)
            GameState.requestRetry();
        else
            game.onUpdate();

        // Tiles are the pool of reusable slots that the spawn loop below fills.
        sprites = GameState.level.tiles;
        spriteCount = GameState.level.tiles.length;
        moveSprites(sprites, spriteCount, dt);

        units = GameState.level.heroes; 
        // Only the first heroCount heroes take part, and units[0] below assumes at least one.
        unitCount = GameState.level.heroCount;
        moveSprites(units, unitCount, dt);

        missiles = GameState.level.missiles;
        missileCount = GameState.level.missiles.length;
        advanceSprites(missiles, missileCount, dt);

        Level level = GameState.level;
        obstacles = GameState.level.sprites;
        // units[0] is the reference hero for spawning and checkpoints; the collision loops later
        // reassign player.
        player = units[0];
    
        boolean continueLoop = true;
        boolean allSpritesActive = false;
        
        switch (GameState.level.formatVersion)
        {
            case 0:
                // A selected checkpoint is released once the player's y drops more than 256 below
                // it: a checkpoint at y 1000 stays selected while the player's y is at least 744.
                for (i = 0; i < GameState.level.checkpoints.length; i++)
                {
                    checkpoint = GameState.level.checkpoints[i];
                    if (checkpoint.selected)
                        checkpoint.selected = (player.position.y >= checkpoint.position.y - 256);
                }

                // Placements are consumed in array order starting at level.stepCount, which is
                // stored back below so each frame resumes where the last one stopped. Every entry
                // the loop passes is consumed, whether or not it spawned anything.
                int obstacleIndex = level.stepCount;
                while (continueLoop && (obstacleIndex < level.spriteCount))
                {
                    // Entries whose y exceeds the player's y are skipped and consumed.
                    if (obstacles[obstacleIndex].state.y > player.position.y)
                    {
                        obstacleIndex++;
                        continue;
                    }

                    // Spawn window: y up to 327680 below the player and x within 163840 either
                    // side. The first entry below the window ends the loop for this frame and
                    // stays unconsumed.
                    if (obstacles[obstacleIndex].state.y > (player.position.y - 327680))
                    {
                        if ((obstacles[obstacleIndex].state.x > (player.position.x - 163840)) && (obstacles[obstacleIndex].state.x < (player.position.x + 163840)))
                        {
                            // Faction 7 placements go to the first unselected checkpoint; when all
                            // checkpoints are selected the placement is dropped.
                            if (ObjectDefs.entries[obstacles[obstacleIndex].code].faction == 7)
                            {
                                for (j = 0; j < GameState.level.checkpoints.length; j++)
                                {
                                    if (!GameState.level.checkpoints[j].selected)
                                    {
                                        GameState.level.checkpoints[j].applySelection(obstacles[obstacleIndex]);
                                        j = GameState.level.checkpoints.length;
                                    }
                                }
                            }
                            else
                            {
                                // once every sprite is in use, no further obstacles are spawned this frame
                                for (j = 0; (j < sprites.length) && (!allSpritesActive); j++)
                                {
                                    if ((sprites[j].updatable) && (sprites[j].active))
                                    {
                                        // Reaching the last slot while it is still busy means
                                        // every slot is busy, since a free earlier slot would have
                                        // ended the search; the placement is still consumed.
                                        if (j == (sprites.length - 1))
                                            allSpritesActive = true;
                                    }
                                    else
                                    {
                                        // Reuses the first slot that is not both updatable and
                                        // active; setting j past the end stops the search after
                                        // one spawn.
                                        sprites[j].respawnAt(obstacles[obstacleIndex]);

                                        j = sprites.length + 1;
                                    }
                                }
                            }
                        }
                        obstacleIndex++;
                    }
                    else
                        continueLoop = false;
                }

                System.out.flush();
            
                level.stepCount = obstacleIndex;
                
                break;

            default:
                break;
       }
       // Each updatable hero is tested once against every later hero, so each pair is checked
       // once. Overlap means the two categories sum to more than the distance, and overlapping
       // heroes are destroyed together.
       for (i = 0; i < unitCount; i++)
       {
           player = units[i];

           if (player.updatable)
           {
               for (j = i + 1; j < unitCount; j++)
               {
                   if (units[j].updatable)
                   {
                       distance = MathUtil.distanceBetween(player.position, units[j].position);
                       if (player.category + units[j].category > distance)
                           CollisionHandler.destroyBoth(player, units[j]);
                   }
               }

               // Only tiles that are updatable, active and alive count against heroes.
               for (j = 0; j < spriteCount; j++)
               {
                   target = sprites[j];

                   if ((target.updatable) && (target.active) && (!target.dead))
                   {
                       distance = MathUtil.distanceBetween(player.position, target.position);
                       // In format version 0 a tile deactivates when this hero's y is below it, so
                       // later heroes skip it, but the overlap test below still runs for this
                       // hero.
                       if (GameState.level.formatVersion == 0)
                           target.active = player.position.y >= target.position.y;

                       if (player.category + target.category > distance)
                       {
                           switch (target.faction)
                           {       
                               case 1:
                                   // Faction 1 harms the hero only when the hero is not above the
                                   // tile's top, its height plus radius.
                                   if (target.height + target.radius >= player.height )
                                       CollisionHandler.applyDamage(player, target);
                                   break;
                               case 2:
                                   CollisionHandler.disableTarget(player, target);
                                   break;
                               // Faction 3 calls rechargeBoost with dt on every frame of overlap.
                               case 3:    
                                   CollisionHandler.rechargeBoost(player, dt);
                                   break;
                               default:
                                   break;
                           }
                       }
                   }
               }
           }
        }

        // Missiles are tested against every updatable hero and tile; here tiles need not be active
        // or alive, unlike in the hero loop.
        for (i = 0; i < missileCount; i++)
        {
            otherSprite = missiles[i];
            if (otherSprite.updatable)  
            {
                for (j = 0; j < unitCount; j++)
                {
                    if (units[j].updatable)
                    {
                        distance = MathUtil.distanceBetween(otherSprite.position, units[j].position);
                        // A missile's reach doubles the other entity's category.
                        if (otherSprite.category + (units[j].category << 1) > distance)
                            CollisionHandler.applyCollisionDamage(otherSprite, units[j]);
                    }
                }

                for (j = 0; j < spriteCount; j++)
                {
                   target = sprites[j];
                   if (target.updatable)
                   {
                       distance = MathUtil.distanceBetween(otherSprite.position, target.position);
                       if (otherSprite.category + (target.category << 1) > distance)
                          steering.handleCrash(otherSprite, target);
                   }
                }   

                // A missile whose probe meets terrain dies.
                if (findEvasionDirection(otherSprite) > 0)
                    CollisionHandler.kill(otherSprite);
            }
        }

        // Bots are steered after all collisions, with the format-version-0 flag passed through.
        steering.updateBots(GameState.level.heroes, GameState.level.heroCount, (GameState.level.formatVersion == 0));
        player = Level.primaryHero;

        int evasion;
        // The primary hero is knocked back using the probe code 1, 2 or 3 of the first blocked
        // side.
        if ((evasion = findEvasionDirection(player)) > 0)
        {
            CollisionHandler.applyKnockback(player, evasion);
        }
        
        resolveLandings(units, unitCount);
        resolveLandings(sprites, spriteCount);
        resolveLandings(missiles, missileCount);
    }
    
    /**
     * Casts an instant shot along subject.direction for up to threshold units and hands at most
     * one hit to steering.handleHit. Terrain first shortens the range. A locked target inside that
     * range is then settled by a random roll alone; otherwise heroes and then tiles are
     * ray-marched in array order, so the first entity found in that order wins, not the nearest.
     */
    public final void traceShot(GameEntity subject, int threshold)
    {   
        int check;
        int maxDistance = threshold;

        subject.tracerFrames = 5;

        // The terrain march moves in steps of 7936 from just outside the shooter: category 1000
        // and threshold 30000 probe 1001, 8937, 16873 and 24809. Terrain there higher than the
        // primary hero's height plus half its radius cuts maxDistance to that probe.
        for (check = subject.category + 1; check < maxDistance; check += 7936)
        {    
            FixedVector2.scaledCopy(subject.direction, check, scratchDir);
            scratchDir.add(subject.position);
            if (GameState.level.renderer.heightAt(scratchDir.x, scratchDir.y) > (Level.primaryHero.height + Level.primaryHero.radius / 2) )
            {
                maxDistance = check;
                break;
            }
        }

        // A locked target is rolled for only when it is closer than the cut range; a farther one
        // falls through to the ray scan.
        if ((subject.lockedTarget != null) && ((check = MathUtil.approxDistance(subject.position, subject.lockedTarget.position)) < maxDistance))
        {
            if (subject.lockedTarget instanceof Character)
            {
                Character hdum = (Character)subject.lockedTarget;
                // Odds are chosen by state bits 8 and 4: 5 when neither is set, 9 otherwise.
                // SettingsStore.difficulty is then subtracted.
                check = (((hdum.state & 8) <= 0) && ((hdum.state & 4) <= 0)) ? 5 : 9;
                // A hit happens when RandomUtil.nextInt returns 0; with difficulty 2 and neither
                // bit set, the bound is 5 - 2 = 3.
                if (RandomUtil.nextInt(check - SettingsStore.difficulty) == 0)
                    steering.handleHit(subject.lockedTarget, subject);
                
                // Both branches return, so a missed roll is not retried by the ray scan.
                return;
            }
            else
            {
                if (RandomUtil.nextInt(1 + SettingsStore.difficulty) == 0)
                    steering.handleHit(subject.lockedTarget, subject);
                
                return;
            }
        }

        Character[] wUnits = GameState.level.heroes;
           
        for (int saIter = 0; saIter < GameState.level.heroCount; saIter++)
        {
            if ((wUnits[saIter].updatable) && (wUnits[saIter] != subject))
            {
                if ((check = MathUtil.approxDistance(subject.position, wUnits[saIter].position)) < maxDistance)
                {
                    // The fine march step is threshold / 128, for example 1000 for a threshold of
                    // 128000. The shot hits when a ray point falls within the hero's category of
                    // its position.
                    int step = threshold >> 7;
                    for (check = subject.category + 1; check < maxDistance; check += step)
                    {
                        FixedVector2.scaledCopy(subject.direction, check, scratchDir);
                        scratchDir.add(subject.position);
                        if (MathUtil.approxDistance(wUnits[saIter].position, scratchDir) < wUnits[saIter].category)
                        {
                            steering.handleHit(wUnits[saIter], subject);
                            return;
                        }
                    }
                }
            }
        }

        GameEntity[] variableSprites = GameState.level.tiles;

        // Tiles get the same fine march as heroes: each updatable tile other than the shooter is
        // tested.
        for (int dgIter = 0; dgIter < variableSprites.length; dgIter++)
        {
            if ((variableSprites[dgIter].updatable) && (variableSprites[dgIter] != subject))
            {
                if ((check = MathUtil.approxDistance(subject.position, variableSprites[dgIter].position)) < maxDistance)
                {
                    int step = threshold >> 7;
                    for (check = subject.category + 1; check < maxDistance; check += step)
                    {
                        FixedVector2.scaledCopy(subject.direction, check, scratchDir);
                        scratchDir.add(subject.position);
                        if (MathUtil.approxDistance(variableSprites[dgIter].position, scratchDir) < variableSprites[dgIter].category)
                        {
                            steering.handleHit(variableSprites[dgIter], subject);
                            return;
                        }
                    }
                }
            }
        }          
    }

    /**
     * Tests whether moving speed units along direction would meet terrain, without moving the
     * subject. The move is split into 10 substeps, each checked with findEvasionDirection, and the
     * start position is restored on both exits. Speed 1000 with direction.x 1024 advances 100 per
     * substep; the remainder of speed / 10 is dropped, so 1005 also gives 100. Each probe looks
     * along the subject's own direction, not the direction being tested.
     */
    public final boolean tryMove(GameEntity subject, FixedVector2 direction, int speed)
    {
        int step = speed/10;
        scratchPos.copyFrom(subject.position);
        for (i = 0; i < 10; i++)
        {
            subject.position.x += (step * direction.x) >> 10;
            subject.position.y += (step * direction.y) >> 10;

            if (findEvasionDirection(subject) > 0)
            {
                subject.position.x = scratchPos.x;
                subject.position.y = scratchPos.y;
                return true; //movement blocked
            }
        }
        
        subject.position.x = scratchPos.x;
        subject.position.y = scratchPos.y;
        
        return false;
    }
}
