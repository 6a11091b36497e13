/*
 * Character is spawned from an EntityTemplate, and reset() rebuilds its health, timers, position
 * and frames from ObjectDefs.entries[kind] and savedPosition. Each update(elapsed) burns fuel,
 * fades the glow, may start one of five effect slots in timers, runs the active slots and eases
 * the reticle toward its aim point. render draws the glow rings, then the reticle, then the base
 * entity. save and load use one field order, and load also moves savedPosition so a later reset
 * returns to the loaded spot.
 */
package unnamed;

import engine.Renderer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

// A game entity positioned in world space, with health, a sprite that
// follows its aim point and timed effect slots.
public final class Character extends GameEntity
{
    /**
     * Counted down by elapsed only when the level formatVersion is 0; reset() refills it from
     * Balance.startCooldown.
     */
    public int fuel;
    /**
     * Lowered by one on each die() and kept across save and load.
     */
    public byte reserve;
    public int phase;
    /**
     * The point reset() returns to; load() overwrites it with the loaded position.
     */
    public FixedVector2 savedPosition = new FixedVector2(0, 0);
    public FixedVector2 lastPosition = new FixedVector2(0, 0);
    public ProjectedSprite reticle;
    /**
     * Five effect slots, each 0 when idle: update gives slots 0 and 2 healing, slot 1 a burst
     * countdown, slot 3 a turret raise and slot 4 a tracer phase.
     */
    public int[] timers;
    /**
     * Scratch vector for markHit, so finding the direction to the hitter needs no allocation.
     */
    public FixedVector2 delta = new FixedVector2();
    public boolean bursting;
    public byte mode;
    public byte state;
    public int moveTimer;
    /**
     * This timer and the three after it are set to 10 by markHit for the side a hit came from, and
     * cleared by reset().
     */
    public int backTimer;
    public int leftTimer;
    public int frontTimer;
    public int rightTimer;
    /**
     * Set to 2000 when slot 1 bursts and lowered by 3 per elapsed unit; render sizes the glow
     * rings from it.
     */
    public int glowTimer;
    public GlowRing glow;

    public Character()
    {
        glowTimer = 0;
        glow = new GlowRing();
        timers = new int[5];
        // A negative value makes the next update pick an effect slot; reset() sets 0 instead.
        moveTimer = -1;
        bursting = false;
        glowTimer = 0;
        reticle = new ProjectedSprite();
    }

    public final void spawnFromTemplate(EntityTemplate template, Hashtable resources)
    {
        super.spawnFromTemplate(template, resources);
        // Stored before reset(), which resolves the template frames from these resources.
        this.resources = resources;
        height = template.category * 85 >> 16;
        reset();
        reticle.setFrames(Balance.crosshairEntry.resolve(resources), 50);
        // The reticle starts 592 units ahead along direction, the same point update() eases it
        // toward.
        reticle.position.x = position.x + direction.x * 592;
        reticle.position.y = position.y + direction.y * 592;

        // The mask 0xfd ignores only the bit of value 2: flags 2 leave mode alone, while flags 1
        // or 4 set mode 3.
        if ((template.flags & 0xfd) != 0)
            mode = 3;

        // Cleared here; render() sets it again each frame from slot 4.
        tracer.ownerId = 0;
    }

    public final void markHit(GameEntity entity, int angle)
    {
        // A negative angle asks for the angle to be worked out from the two positions.
        if (angle < 0)
        {
            delta.x = entity.position.x - position.x;
            delta.y = entity.position.y - position.y;
            delta.normalizeFast();
            angle = MathUtil.angleBetween(delta, direction);
        }

        // Angle bands are below 45 front, 45 to 89 right, 90 to 269 back, and 270 or more left; an
        // angle of 100 marks backTimer.
        if (angle < 45)
            frontTimer = 10;
        else if (angle < 90)
            rightTimer = 10;
        else if (angle < 270)
            backTimer = 10;
        else
            leftTimer = 10;
    }

    public final void update(int elapsed)
    {
        // In game mode 0, height starts dropping by 1 per update once fuel runs out.
        if (GameState.level.formatVersion == 0)
        {
            if (fuel > 0)
                fuel -= elapsed;
            else
                height--;
        }

        if (glowTimer > 0)
        {
            // Fades three times faster than elapsed, so 2000 reaches 0 after about 667 elapsed
            // units, and it is clamped there.
            glowTimer -= elapsed * 3;
            if (glowTimer < 0)
                glowTimer = 0;
        }

        if (moveTimer > 0)
            // A countdown that lands exactly on 0 must still pick, not fall idle.
            moveTimer = moveTimer > elapsed ? moveTimer - elapsed : -1;
        else if (moveTimer < 0)
        {
            int slot;

            // Pick a random slot, rerolling slot 1 in game mode 1 and slot 2 at full health
            for (int index = 5; (slot = RandomUtil.nextInt(index)) == 1 &&
                    GameState.level.formatVersion == 1 || health >= maxHealth &&
                    slot == 2; index = 5)
            {
                ;
            }

            // A start value of 1 is what the slot handlers below look for: slot 1 counts up from
            // it and slot 4 treats it as just started. moveTimer 0 then stops further picks until
            // something sets it again.
            timers[slot] = 1;
            moveTimer = 0;
        }

        // Slot 0 heals by elapsed/3 up to three times maxHealth: with maxHealth 100, health 299
        // and elapsed 30, health goes to 309, and the next update clamps it to 300 and ends the
        // slot.
        if (timers[0] > 0)
        {
            if (health < maxHealth * 3)
                health += elapsed / 3;
            else
            {
                health = maxHealth * 3;
                timers[0] = 0;
            }
        }

        // Slot 1 counts up by elapsed/2: at elapsed 50 it gains 25 per update and reaches 3000
        // after 120 updates, then fires the burst glow.
        if (timers[1] > 0 && timers[1] < 3000)
        {
            timers[1] += elapsed / 2;

            if (timers[1] >= 3000)
            {
                timers[1] = 0;
                glowTimer = 2000;
                glow.color = 987135;
                bursting = true;
            }
        }

        // Slot 2 heals only up to maxHealth, at half the rate of slot 0, which is why the picker
        // rerolls it at full health.
        if (timers[2] > 0)
        {
            if (health < maxHealth)
                health += elapsed / 6;
            else
            {
                health = maxHealth;
                timers[2] = 0;
            }
        }

        // Slot 3 lasts until it reaches 4500, raising turretAngle by 50 per 1000 elapsed units,
        // capped at 180; elapsed 40 adds 2. Once the slot is idle, the angle sinks at the same
        // rate while it is above maxTurretAngle.
        if (timers[3] > 0)
        {
            if (timers[3] >= 4500)
                timers[3] = 0;
            else
            {
                timers[3] += elapsed;
                if (turretAngle < 180)
                    turretAngle += 50 * elapsed / 1000;

                if (turretAngle > 180)
                    turretAngle = 180;
            }
        }
        else if (turretAngle > maxTurretAngle)
            turretAngle -= 50 * elapsed / 1000;

        if (timers[4] > 0)
        {
            // A value of 1 means just started, so it is set to 50 and mode 5. It then drops by 2
            // only while tracerFrames is nonzero, and ends below 5: 50 reaches 4 after 23 steps.
            if (timers[4] == 1)
            {
                timers[4] = 50;
                mode = 5;
            }
            else if (timers[4] < 5)
                timers[4] = 0;
            else if (tracerFrames != 0)
                timers[4] -= 2;
        }

        // The reticle closes half the gap each update, since the shift applies to the whole
        // difference: a gap of 1000 becomes 500, then 250. With no lock it chases the point 592
        // units ahead.
        if (lockedTarget == null)
        {
            reticle.position.x += position.x + direction.x * 592 - reticle.position.x >> 1;
            reticle.position.y += position.y + direction.y * 592 - reticle.position.y >> 1;
        }
        else
        {
            reticle.position.x += lockedTarget.position.x - reticle.position.x >> 1;
            reticle.position.y += lockedTarget.position.y - reticle.position.y >> 1;
        }
    }

    public final void reset()
    {
        state = 0;
        phase = 0;
        bursting = false;

        for (int index = 0; index < timers.length; index++)
            timers[index] = 0;

        glowTimer = 0;
        moveTimer = 0;
        leftTimer = 0;
        frontTimer = 0;
        backTimer = 0;
        rightTimer = 0;
        position.copyFrom(savedPosition);
        lastPosition.copyFrom(savedPosition);
        updatable = true;
        super.active = true;
        dead = false;
        setHeading(90);
        turretAngle = minTurretAngle;
        fuel = Balance.startCooldown;
        height = 20;
        EntityTemplate template = ObjectDefs.entries[kind];
        // maxHealth is copied from this starting health, so the template base plus
        // Balance.healthBonus is the full-health mark that slots 0 and 2 use.
        health = template.baseHealth + Balance.healthBonus;
        maxHealth = health;

        // This only raises mode: a mode of 3 or more, such as 5, is kept.
        if ((aiFlags & 2) != 0 && mode < 3)
            mode = 3;

        // The plane's own frames come back: die() left the debris frames on it.
        setFrames(template.resolve(resources), template.category * 69 >> 16);
    }

    public final void die()
    {
        // It vibrates and spends one reserve before the base entity handles the death.
        MusicController.playVibration(400);
        reserve--;
        super.die();
    }

    public final void render(Renderer renderer, int pass) throws Exception
    {
        if (glowTimer > 0)
        {
            // Two rings grow as glowTimer falls from 2000: the last setPosition argument goes from
            // 0 toward 140 and toward 100, and thickness is glowTimer/128. At 1000 these are 70,
            // 50 and 7.
            glow.setPosition(position.x, position.y, height,
                    (2000 - glowTimer) * 140 / 2000);
            glow.thickness = glowTimer >> 7;
            glow.render(renderer, pass);
            glow.setPosition(position.x, position.y, height,
                    (2000 - glowTimer) * 100 / 2000);
            glow.thickness = glowTimer >> 7;
            glow.render(renderer, pass);
        }

        // Nonzero only while slot 4 runs.
        tracer.ownerId = timers[4] > 0 ? 0x990000 : 0;

        // The reticle takes the target's height, so it projects at the target's altitude rather
        // than its own.
        if (lockedTarget != null)
            reticle.height = lockedTarget.height;

        reticle.render(renderer, pass);
        super.render(renderer, pass);
    }

    /**
     * The field order must match load(): x, y, health, fuel, reserve, mode, then every timer.
     */
    public final void save(DataOutputStream stream) throws IOException
    {
        stream.writeInt(position.x);
        stream.writeInt(position.y);
        stream.writeInt(health);
        stream.writeInt(fuel);
        stream.writeByte(reserve);
        stream.writeByte(mode);

        // Five int timers follow, making 38 bytes in all: four ints, two bytes, then five ints.
        for (int index = 0; index < timers.length; index++)
            stream.writeInt(timers[index]);
    }

    public final void load(DataInputStream stream) throws IOException
    {
        position.set(stream.readInt(), stream.readInt());
        // Keeping savedPosition and lastPosition in step with the loaded position means a later
        // reset() restores the loaded spot.
        savedPosition.copyFrom(position);
        lastPosition.copyFrom(position);
        health = stream.readInt();
        fuel = stream.readInt();
        reserve = stream.readByte();
        mode = stream.readByte();

        for (int index = 0; index < timers.length; index++)
            timers[index] = stream.readInt();
    }
}
