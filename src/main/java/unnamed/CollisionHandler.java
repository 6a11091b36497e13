/*
 * Drives computer-controlled Characters each frame and settles what happens when shots, missiles
 * and bodies meet. updateBots reads each bot's state bits to steer, move the turret, fire through
 * fireGun or fireWeapon, and pick the nearest faction-1 entity inside a view cone as lockedTarget.
 * fireWeapon then hands that lockedTarget to the missile it launches. The hit and crash handlers
 * lower health, call die(), and add score, credits and kills to LoadingScreen.loadState. The
 * instance fields are working state that each call overwrites, so one handler serves every bot in
 * turn.
 */
package unnamed;

public final class CollisionHandler {
    /**
     * Set by handleHit and handleCrash from the attacker or from the shot's owner. It is null when
     * that was not a Character, and in handleCrash a null here leaves the kill count unchanged.
     */
    private Character lastAttacker;
    private GameWorld world;
    /**
     * Slot cursor for fireWeapon's scan of the missile pool; it is reset to 0 on each call that
     * gets past the cooldown check.
     */
    public int index;
    public boolean turning;
    /**
     * Copy of the current bot's state bits: 8 and 4 turn, 1 and 2 move the turret, 0x10 and 0x20
     * fire, and 0x40 resets the turret.
     */
    public byte steerFlags;
    /**
     * Reused for the direction to each candidate target, so the lock-on loop allocates nothing.
     */
    public FixedVector2 scratch = new FixedVector2();

    public CollisionHandler(GameWorld world) {
        this.world = world;
    }

    public final void fireWeapon(GameEntity entity) {
        // Only entities with aiFlags bit 2 fire missiles. A Character also needs a nonzero mode,
        // which each launch lowers by one.
        if ((entity.aiFlags & 2) != 0
                && (!(entity instanceof Character) || ((Character) entity).mode != 0)) {
            // A positive timer is the cooldown left from the last launch; this method never counts
            // it down itself.
            if (entity.timer > 0) {
                return;
            }
            this.index = 0;
            // Takes the first pool slot that is not updatable. If every slot is in use, nothing is
            // launched and the shooter's timer and mode stay as they were.
            while (index < GameState.level.missiles.length) {
                if (!GameState.level.missiles[this.index].updatable) {
                    TrailedMissile missile;
                    (missile = GameState.level.missiles[this.index]).spawnFromTemplate(
                            ObjectDefs.missileEntry, GameState.level.objectTable);
                    missile.turretAngle = 512;
                    missile.updatable = true;
                    missile.dead = false;
                    missile.active = true;
                    // The missile is placed 32 direction units ahead of the shooter, at the height
                    // of its top (height plus radius), and aimed the same way. Its target is the
                    // shooter's lockedTarget, which may be null.
                    missile.position.x = entity.position.x + entity.direction.x * 32;
                    missile.position.y = entity.position.y + entity.direction.y * 32;
                    missile.direction.x = entity.direction.x;
                    missile.direction.y = entity.direction.y;
                    missile.height = entity.height + entity.radius;
                    missile.hideSegments();
                    missile.owner = entity;
                    missile.timer = 4096;
                    missile.target = entity.lockedTarget;
                    if (entity instanceof Character) {
                        Character character;
                        (character = (Character) entity).state =
                                (byte) (character.state & (~0x20));
                    }
                    // 500 is the cooldown that the timer check at the top of this method waits
                    // out.
                    entity.timer = 500;
                    if (entity instanceof Character) {
                        ((Character) entity).mode--;
                    }
                    return;
                }
                this.index++;
            }
        }
    }

    public final void fireGun(GameEntity entity) {
        // 0x40000 is also the starting squared distance of the lock-on search in updateBots.
        this.world.traceShot(entity, 0x40000);
    }

    public final void updateBots(Character[] bots, int n, boolean flag) {
        // Only the first n entries are visited; null, non-updatable and inactive ones are skipped.
        for (int i = 0; i < n; i++) {
            if (bots[i] == null || !bots[i].updatable || !bots[i].active) {
                continue;
            }
            // height climbs by 1 per frame up to 20 while fuel is positive. It drops by 1 per
            // frame when fuel is 0, with no lower bound here.
            if (bots[i].fuel > 0 && bots[i].height < 20) {
                bots[i].height++;
            }
            if (bots[i].fuel <= 0) {
                bots[i].height--;
            }
            // The four side timers count down by one per frame and stop at 0; applyKnockback sets
            // each of them to 10.
            if (bots[i].leftTimer > 0) {
                bots[i].leftTimer--;
            }
            if (bots[i].frontTimer > 0) {
                bots[i].frontTimer--;
            }
            if (bots[i].rightTimer > 0) {
                bots[i].rightTimer--;
            }
            if (bots[i].backTimer > 0) {
                bots[i].backTimer--;
            }
            this.steerFlags = bots[i].state;
            this.turning = false;
            // Turning sets velocity to the perpendicular (direction.y, -direction.x) scaled by
            // phase, while phase moves by 3 per frame toward -15. If bits 8 and 4 are both set,
            // phase moves -3 and then +3, and the second block's velocity is the one kept.
            if ((this.steerFlags & 8) > 0) {
                bots[i].phase -= 3;
                if (bots[i].phase < -15) {
                    bots[i].phase = -15;
                }
                this.turning = true;
                bots[i].velocity.x = bots[i].direction.y;
                bots[i].velocity.y = -bots[i].direction.x;
                // With phase -15 and turnDrift 2, the factor is 15 when flag is false and 180
                // when it is true, 12 times larger.
                if (!flag) {
                    bots[i].velocity.scale(
                            -SettingsStore.turnDrift * bots[i].phase / 2);
                } else {
                    bots[i].velocity.scale(-3 * bots[i].phase * SettingsStore.turnDrift * 2);
                }
            }
            if ((this.steerFlags & 4) > 0) {
                bots[i].phase += 3;
                if (bots[i].phase > 15) {
                    bots[i].phase = 15;
                }
                this.turning = true;
                bots[i].velocity.x = bots[i].direction.y;
                bots[i].velocity.y = -bots[i].direction.x;
                if (!flag) {
                    bots[i].velocity.scale(-bots[i].phase * SettingsStore.turnDrift / 2);
                } else {
                    bots[i].velocity.scale(-3 * bots[i].phase * SettingsStore.turnDrift * 2);
                }
            }
            // With no turn bit set, phase eases back toward 0 by 3 per frame and is clamped so it
            // does not cross 0. For example, -7 becomes -4, then -1, then 0, because -1 plus 3
            // gives 2, which is clamped.
            if (!this.turning) {
                if (bots[i].phase < 0) {
                    bots[i].phase += 3;
                    bots[i].phase %= 15;
                    if (bots[i].phase > 0) {
                        bots[i].phase = 0;
                    }
                } else if (bots[i].phase > 0) {
                    bots[i].phase -= 3;
                    bots[i].phase %= 15;
                    if (bots[i].phase < 0) {
                        bots[i].phase = 0;
                    }
                }
            }
            // The turret moves 5 per frame only while timers[3] is 0, and only if the result stays
            // strictly inside the limits. With maxTurretAngle 20, an angle of 14 rises to 19 and
            // then stops, since 24 is not below 20.
            if ((this.steerFlags & 1) > 0
                    && bots[i].timers[3] == 0
                    && bots[i].turretAngle + 5 < bots[i].maxTurretAngle) {
                bots[i].turretAngle += 5;
            }
            if ((this.steerFlags & 2) > 0
                    && bots[i].timers[3] == 0
                    && bots[i].turretAngle - 5 > bots[i].minTurretAngle) {
                bots[i].turretAngle -= 5;
            }
            if ((this.steerFlags & 0x10) > 0) {
                fireGun(bots[i]);
            }
            if ((this.steerFlags & 0x20) > 0) {
                fireWeapon(bots[i]);
            }
            if ((this.steerFlags & 0x40) > 0) {
                bots[i].turretAngle = 0;
            }
            // The lock is rebuilt from nothing every frame, so a target that leaves range or the
            // cone is dropped at once.
            bots[i].lockedTarget = null;
            int bestDistance = 0x40000;
            // Cone half-width on each side of direction: 18 at difficulty 0 and 10 at difficulty
            // 2. The 360 in the test makes angles just under 360 count as near 0.
            int cone = 18 - 4 * SettingsStore.difficulty;
            int leftExtra = 0;
            int rightExtra = 0;
            // The lock-on cone widens towards the side the bot is turning to
            if (Level.instance.formatVersion == 0) {
                if ((this.steerFlags & 8) > 0) {
                    leftExtra = 30 - 5 * SettingsStore.difficulty;
                } else {
                    leftExtra = 0;
                }
                if ((this.steerFlags & 4) > 0) {
                    rightExtra = 30 - 5 * SettingsStore.difficulty;
                } else {
                    rightExtra = 0;
                }
            } else {
                // In other level formats the cone shrinks to a third and gets no turn widening: 18
                // becomes 6 at difficulty 0, and 10 becomes 3 at difficulty 2.
                cone /= 3;
            }

            GameEntity[] entities = GameState.level.tiles;
            for (int e = 0; e < entities.length; e++) {
                // Only live, active, updatable entities of faction 1 can be locked.
                if (!entities[e].updatable
                        || entities[e].faction != 1
                        || entities[e].dead
                        || !entities[e].active) {
                    continue;
                }
                this.scratch.set(
                        entities[e].position.x - bots[i].position.x,
                        entities[e].position.y - bots[i].position.y);
                this.scratch.normalizeFast();
                int angle = MathUtil.angleBetween(this.scratch, bots[i].direction);
                int distance;
                // A candidate is kept when its squared distance is at most the best so far and its
                // angle lies in the cone. At difficulty 1 while turning left, cone is 14 and
                // leftExtra is 25, so 10 and 330 pass but 20 fails (20 > 14 and 20 < 321). Since
                // bestDistance shrinks on each match, the nearest qualifying entity ends up
                // locked, and on a tie the later one wins.
                if ((distance = MathUtil.distanceSquared(bots[i].position, entities[e].position)) > bestDistance
                        || (angle > cone + rightExtra && angle < 360 - cone - leftExtra)) {
                    continue;
                }
                bestDistance = distance;
                bots[i].lockedTarget = entities[e];
            }
        }
    }

    /**
     * i == 1 kills outright. i == 3 and i == 2 push sideways in opposite directions. Health loss
     * is 30 * (difficulty + 1), for example 90 at difficulty 2. Exactly 0 health survives.
     */
    public static void applyKnockback(Character character, int i) {
        // All four side timers restart at 10 frames, and updateBots counts them down.
        character.leftTimer = 10;
        character.frontTimer = 10;
        character.backTimer = 10;
        character.rightTimer = 10;
        character.health -= 30 * (SettingsStore.difficulty + 1);
        if (i == 1) {
            character.die();
        } else {
            // Any other value of i leaves velocity unchanged. Both pushes are perpendicular to
            // direction, and format-1 levels divide the push by 1024.
            if (i == 3) {
                character.velocity.set(character.direction.y, -character.direction.x);
            } else if (i == 2) {
                character.velocity.set(-character.direction.y, character.direction.x);
            }
            if (GameState.level.formatVersion == 1) {
                character.velocity.divide(1024);
            }
        }
        // Health is checked after the push, so a character can be pushed and killed in the same
        // call.
        if (character.health < 0) {
            character.die();
        }
    }

    public static void applyDamage(Character character, GameEntity entity) {
        // The dead check means each entity deals its damage once before it dies itself. Unlike
        // applyKnockback, reaching exactly 0 health kills here.
        if (!entity.dead) {
            character.health -= entity.damage;
            if (character.health <= 0) {
                character.die();
            }
            entity.die();
        }
    }

    public static void destroyBoth(GameEntity first, GameEntity second) {
        first.die();
        second.die();
    }

    public final void handleHit(GameEntity target, GameEntity attacker) {
        // Faction 3 ignores hits below difficulty 2, and faction 2 ignores hits at
        // difficulty 0.
        if (SettingsStore.difficulty < 2 && target.faction == 3
                || SettingsStore.difficulty < 1 && target.faction == 2) {
            return;
        }
        this.lastAttacker = (
                        (attacker instanceof Character) ? (Character) attacker : null);
        // Damage is bulletDamage from a Character, four times that while the attacker's timers[4]
        // is positive, and 30 from anything else.
        target.health -=
                ((this.lastAttacker != null)
                        ? ((this.lastAttacker.timers[4] > 0)
                        ? (Balance.bulletDamage
                        * 4)
                        : Balance.bulletDamage)
                        : 30);
        if (target == Level.primaryHero) {
            MusicController.playVibration(400);
        }
        // The !dead check keeps the reward to one per kill. Killing the primary hero gives no
        // reward. The reward is 10 * (difficulty + 1).
        if (target.health < 0 && !target.dead) {
            if (Level.primaryHero != target) {
                LoadingScreen.loadState.score += 10
                        * (SettingsStore.difficulty + 1);
                LoadingScreen.loadState.credits += 10
                        * (SettingsStore.difficulty + 1);
                LoadingScreen.loadState.kills++;
            }
            target.die();
        }
    }

    public static void kill(GameEntity entity) {
        entity.die();
    }

    public static void applyCollisionDamage(GameEntity projectile, GameEntity target) {
        MusicController.playVibration(400);
        // The vibration plays even when the hit is ignored. A projectile never harms its own
        // owner, and it deals crashDamage only once because it dies at the end.
        if (projectile.owner != target && !projectile.dead) {
            target.health -= Balance.crashDamage;
            if (target.health < 0) {
                target.die();
            }
            projectile.die();
        }
    }

    public final void handleCrash(GameEntity shot, GameEntity target) {
        if (shot.owner != target && !target.dead) {
            if (shot.owner instanceof Character) {
                this.lastAttacker = (Character) shot.owner;
                // This reward is paid whenever a Character's shot connects, whether or not the
                // target dies; the kill counts only when it does, below.
                LoadingScreen.loadState.score += 5 * (SettingsStore.difficulty + 1);
                LoadingScreen.loadState.credits += 5 * (SettingsStore.difficulty + 1);
            } else {
                this.lastAttacker = null;
            }
            shot.die();
            // Targets whose flags are 14 or less die outright. Only for larger flags does the
            // assignment run, subtracting crashDamage and killing at 0 or below; short-circuit
            // order leaves health untouched for the first group.
            if ((target.flags <= 14
                    || (target.health = target.health - Balance.crashDamage) <= 0)) {
                // lastAttacker was set earlier in this call, so only a Character's shot adds a
                // kill.
                if (this.lastAttacker != null) LoadingScreen.loadState.kills++;
                target.die();
            }
        }
    }

    public static void disableTarget(Character character, GameEntity entity) {
        character.glow.color = 0x7F0F0F;
        MusicController.playVibration(400);
        character.glowTimer = 2000;
        character.moveTimer = 1500;
        // Clearing updatable takes the entity out of lock-on. If the entity is a missile, it also
        // frees that pool slot for fireWeapon.
        entity.updatable = false;
    }

    public static void rechargeBoost(Character entity, int speed) {
        // Each call with positive speed adds a sixteenth of boostMax, capped at boostMax. With
        // boostMax 1600, fuel 1550 gets +100 and is cut back to 1600. updateBots lets a bot climb
        // only while fuel is above 0.
        if (entity.fuel < Balance.boostMax
                && speed > 0) {
            entity.fuel += Balance.boostMax >> 4;
            if (entity.fuel > Balance.boostMax) {
                entity.fuel = Balance.boostMax;
            }
        }
    }
}
