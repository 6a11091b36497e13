/*
 * Base object for everything placed in a level. A template fills its combat and turret values,
 * setHeading keeps the direction vector in step with the heading, and die() swaps the entity to
 * explosion frames with a 900 timer. respawnAt places it from a level cell and sets its starting
 * height by faction or spawn mode. checkPlayerState takes it out of updates and may end the round.
 */
package unnamed;

import engine.Renderer;

import java.util.Hashtable;

public class GameEntity extends ProjectedSprite {
    public boolean active = false;

    public int minTurretAngle;
    public int maxTurretAngle;
    public byte aiFlags;
    public FixedVector2 direction;
    public FixedVector2 velocity;
    public int turretAngle;
    public boolean updatable;
    public byte kind;
    public byte faction;
    public int radius;
    public int category;
    public int timer;
    public int cooldown;
    public int flashTimer;
    public boolean dead;
    public int health;
    public int maxHealth;
    public int damage;


    public GameEntity owner;
    public Tracer tracer;
    public int tracerFrames;
    public int scoreValue;
    public byte flags;
    public GameEntity lockedTarget;
    public Hashtable resources;

    public GameEntity() {
        this.dead = false;
        this.velocity = new FixedVector2(0, 0);
        this.direction = new FixedVector2(0, 0);
        // position, velocity and direction are all non-null from construction on.
        super.position = new FixedVector2();
        this.tracer = new Tracer(this);
    }

    public final void applyTemplate(EntityTemplate template) {
        updatable = true;
        dead = false;
        timer = 0;
        kind = template.kind;
        faction = template.faction;
        radius = template.radius;
        category = template.category;
        height = 0;
        // Turret limits are (index + 1) * 2, so a min index of 4 gives 10. turretAngle starts at
        // the raw min index, not at the scaled value.
        minTurretAngle = (template.turretMinIndex + 1) * 2;
        maxTurretAngle = (template.turretMaxIndex + 1) * 2;
        turretAngle = template.turretMinIndex;
        health = template.health;
        maxHealth = template.health;
        damage = template.damage;
        // Flag bit 2 forces heading 270; otherwise the current heading is reapplied so that
        // direction matches it.
        if ((template.flags & 2) != 0) {
            super.heading = 270;
        }
        setHeading(super.heading);
        aiFlags = template.aiFlags;
        flags = template.flags;
        this.tracer.ownerId = 0xFF0000;
    }

    public void spawnFromTemplate(EntityTemplate template, Hashtable resources) {
        // resources is kept for die(), which resolves its explosion frames from the same table.
        this.resources = resources;
        setFrames(template.resolve(resources), (template.category * 0x55 >> 16));
        applyTemplate(template);
    }

    public final void respawnAt(Placement cell) {
        spawnFromTemplate(ObjectDefs.entries[cell.code], Level.instance.objectTable);
        super.position.x = cell.state.x;
        super.position.y = cell.state.y;
        active = true;
        flashTimer = 0;
        // Faction 3 faces (0, 1) at ground level, and factions 3 and 2 both start at 256 health
        // instead of the template value. Other factions take height from spawnMode: 0 is ground, 1
        // is the terrain height at the cell, 2 is a fixed 20, and any other value leaves the 0
        // from applyTemplate.
        if (faction == 3) {
            direction.x = 0;
            direction.y = 1;
            height = 0;
            health = 256;
        } else if (faction == 2) {
            timer = 40960;
            health = 256;
        } else {
            switch (ObjectDefs.entries[cell.code].spawnMode) {
                case 0x0: {
                    height = 0;
                    break;
                }
                case 0x1: {
                    height = Level.instance.renderer.heightAt(super.position.x, super.position.y);
                    break;
                }
                case 0x2: {
                    height = 20;
                    break;
                }
            }
        }
    }

    public final void setHeading(int n) {
        // Negative angles are raised by 360 and then reduced mod 360: -30 gives 330 and 725 gives
        // 5. The y component of direction is the negated sine.
        while (n < 0) {
            n += 360;
        }
        super.heading = n % 360;
        if (this.direction == null) {
            this.direction =
                    new FixedVector2(
                            MathUtil.cos(super.heading),
                            -MathUtil.sin(super.heading));
        } else {
            this.direction.x = MathUtil.cos(super.heading);
            this.direction.y = -MathUtil.sin(super.heading);
        }
    }

    public void die() {
        // The guard makes repeat calls keep the first explosion's timer and frame reset.
        if (!this.dead) {
            this.dead = true;
            setFrames(Balance.explosionEntry.resolve(this.resources), 0x3C);
            this.frameIndex = -1;
            this.turretAngle = 0;
            this.timer = 900;
        }
    }

    public void render(Renderer renderer, int n) throws Exception {
        super.render(renderer, n);
        this.tracer.render(renderer, n);
    }

    public final void checkPlayerState() {
        this.updatable = false;
        // This applies only to cleared format-1 levels. A dead primary hero with no reserve loses;
        // anything else wins.
        if (GameState.level.formatVersion == 1 && GameState.isCleared()) {
            if (Level.primaryHero.dead && Level.primaryHero.reserve <= 0) {
                GameState.markLose();
            } else {
                GameState.markWin();
            }
        }
    }
}
