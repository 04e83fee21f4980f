package org.dravavex.server.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.LiquidState;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.entity.damage.DamageTypes;
import org.dravavex.api.event.entity.CreatureSpawnEvent;
import org.dravavex.api.level.Location;
import org.dravavex.api.util.BoundingBox;
import org.dravavex.api.util.CollisionContext;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.protocol.bedrock.packet.AddEntityPacket;
import org.dravavex.protocol.bedrock.packet.BedrockPacket;
import org.dravavex.protocol.bedrock.packet.MoveEntityAbsolutePacket;
import org.dravavex.protocol.bedrock.packet.RemoveEntityPacket;
import org.dravavex.server.block.CloudBlock;
import org.dravavex.server.level.CloudLevel;

/**
 * An entity in a level: its position, motion and box, and the movement the level runs every tick.
 * It moves under gravity and drag, is stopped by the collision shapes of the blocks it meets, and
 * tells the blocks about it: the block it lands on, the block it walks on and every block it is in.
 * Subclasses give the size, gravity and drag of their type.
 */
public abstract class CloudEntity implements Entity {

    /**
     * Ids start at 1 and are shared by every entity; each id serves as both the unique and the
     * runtime id.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(1);
    /**
     * How far below the bottom of its level an entity falls before it is removed.
     */
    private static final int VOID_DEPTH = 64;
    /**
     * A box this close to a face is touching it, not inside it.
     */
    private static final double TOUCH = 1.0E-6;
    /**
     * Smaller motion components stop.
     */
    private static final double MIN_MOTION = 0.003;
    /**
     * The box is shrunk by this much when looking for the blocks it is inside, so touching a
     * neighbour's face does not count.
     */
    private static final float INSIDE_MARGIN = 0.001f;

    private final EntityType<?> type;
    private final CloudLevel level;
    /**
     * Taken at construction, so an entity that never spawns still uses up an id.
     */
    private final long uniqueId = NEXT_ID.getAndIncrement();
    private double x;
    private double y;
    private double z;
    private Vector3f motion = Vector3f.ZERO;
    private float yaw;
    private float pitch;
    private boolean onGround;
    /**
     * Summed as a double, so a fall of whole blocks adds up to the whole number.
     */
    private double fallDistance;
    private int fireTicks;
    private boolean spawned;
    private boolean closed;
    private @Nullable Entity owner;
    /**
     * The ticks the entity has been in its level.
     */
    private int ticksLived;

    protected CloudEntity(EntityType<?> type, Location location) {
        this.type = Objects.requireNonNull(type, "type");
        // The location's level must be a level of this server; anything else throws.
        if (!(location.getLevel() instanceof CloudLevel cloudLevel)) {
            throw new IllegalArgumentException("Not a level of this server: " + location.getLevel());
        }
        this.level = cloudLevel;
        this.x = location.getX();
        this.y = location.getY();
        this.z = location.getZ();
        this.yaw = location.getYaw();
        this.pitch = location.getPitch();
    }

    // ---- Type properties

    /**
     * The width of the box, along x and z.
     */
    protected abstract float getWidth();

    protected abstract float getHeight();

    /**
     * Taken from the vertical motion every tick.
     */
    protected float getGravity() {
        // 0 by default, so the entity doesn't fall.
        return 0;
    }

    /**
     * The share of its motion an entity keeps each tick in the air, vertically.
     */
    protected float getDrag() {
        // At 0.98, a vertical motion of 1 is 0.98 after one tick and about 0.82 after ten.
        return 0.98f;
    }

    /**
     * The share of its horizontal motion an entity keeps each tick in the air.
     */
    protected float getHorizontalDrag() {
        // Overriding getDrag alone also sets the horizontal drag and the ground friction.
        return getDrag();
    }

    /**
     * The share of its horizontal motion an entity keeps each tick on the ground.
     */
    protected float getGroundFriction() {
        return getHorizontalDrag();
    }

    /**
     * Whether the entity moves by its motion and tells the blocks about it; false for an entity
     * that stays where it is put.
     */
    protected boolean hasPhysics() {
        return true;
    }

    // ---- State

    @Override
    public EntityType<?> getType() {
        return type;
    }

    @Override
    public CloudLevel getLevel() {
        return level;
    }

    @Override
    public long getUniqueId() {
        return uniqueId;
    }

    @Override
    public Vector3f getPosition() {
        // Kept as doubles and handed out as floats.
        return Vector3f.from((float) x, (float) y, (float) z);
    }

    public float getX() {
        return (float) x;
    }

    public float getY() {
        return (float) y;
    }

    public float getZ() {
        return (float) z;
    }

    public Location getLocation() {
        return Location.from(getPosition(), yaw, pitch, level);
    }

    /**
     * Moves the entity to the position at once, without any collision, and shows the move.
     */
    public void setPosition(Vector3f position) {
        x = position.getX();
        y = position.getY();
        z = position.getZ();
        // Leaves onGround and the fall distance as they are; the move is sent only while spawned
        // and not closed.
        sendMove();
    }

    @Override
    public Vector3f getMotion() {
        return motion;
    }

    @Override
    public void setMotion(Vector3f motion) {
        this.motion = Objects.requireNonNull(motion, "motion");
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    @Override
    public BoundingBox getBoundingBox() {
        // Centred on x and z, from the feet up: a width of 0.6 at x 10 spans 9.7 to 10.3.
        float half = getWidth() / 2;
        return new BoundingBox((float) x - half, (float) y, (float) z - half,
                (float) x + half, (float) y + getHeight(), (float) z + half);
    }

    @Override
    public boolean isOnGround() {
        return onGround;
    }

    public float getFallDistance() {
        return (float) fallDistance;
    }

    @Override
    public void resetFallDistance() {
        fallDistance = 0;
    }

    @Override
    public boolean isOnFire() {
        return fireTicks > 0;
    }

    /**
     * Sets the entity burning for at least the ticks.
     */
    public void setOnFire(int ticks) {
        // Never shortens a fire: asking for 20 ticks with 100 left keeps 100.
        fireTicks = Math.max(fireTicks, ticks);
    }

    @Override
    public void extinguish() {
        fireTicks = 0;
    }

    /**
     * Nothing rides yet.
     */
    @Override
    public @Nullable Entity getVehicle() {
        return null;
    }

    @Override
    public @Nullable Entity getOwner() {
        return owner;
    }

    public void setOwner(@Nullable Entity owner) {
        this.owner = owner;
    }

    public int getTicksLived() {
        return ticksLived;
    }

    public boolean isSpawned() {
        return spawned;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    /**
     * Removes the entity: the level drops it, and tells the players, at its next tick.
     */
    public void close() {
        // Only the flag is set; tick does nothing from now on.
        closed = true;
    }

    /**
     * Whether a cell the entity is in holds water.
     */
    public boolean isInWater() {
        // Shrunk so a side lying on a cell boundary leaves that cell out: a maxX of 11.0 makes the
        // last cell 10, not 11.
        BoundingBox box = getBoundingBox().expand(-INSIDE_MARGIN);
        for (int cellX = floor(box.getMinX()); cellX <= floor(box.getMaxX()); cellX++) {
            for (int cellY = floor(box.getMinY()); cellY <= floor(box.getMaxY()); cellY++) {
                for (int cellZ = floor(box.getMinZ()); cellZ <= floor(box.getMaxZ()); cellZ++) {
                    CloudBlock block = level.getLoadedBlock(Vector3i.from(cellX, cellY, cellZ));
                    // Cells whose chunk isn't loaded are passed over.
                    if (block != null && isWater(block)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * In water, or out in the rain: it rains and the sky light at the entity's feet or head is
     * full.
     */
    public boolean isInWaterOrRain() {
        if (isInWater()) {
            return true;
        }
        int cellX = floor(x);
        int cellZ = floor(z);
        // Sky light 15 at the cell of either the feet or the head counts.
        return level.isRaining() && (level.getSkyLightAt(cellX, floor(y), cellZ) == 15
                || level.getSkyLightAt(cellX, floor(y + getHeight()), cellZ) == 15);
    }

    private static boolean isWater(CloudBlock block) {
        LiquidState liquid = block.getLiquid();
        return !liquid.isEmpty() && liquid.getType().isSameFamily(LiquidTypes.WATER);
    }

    // ---- Spawning and packets

    /**
     * Adds the entity to its level.
     */
    public void spawn() {
        // A closed entity can't spawn again; spawning twice adds the entity once.
        if (closed) {
            throw new IllegalStateException("A closed entity cannot spawn: " + this);
        }
        if (!spawned) {
            spawned = true;
            level.addEntity(this);
        }
    }

    /**
     * Fires the event and spawns the entity unless a listener cancelled it.
     *
     * @return whether the entity spawned
     */
    public boolean spawn(CreatureSpawnEvent event) {
        // The event fires even for an entity already spawned, which then returns true without
        // being added again.
        if (level.getServer().getEventManager().fire(event).isCancelled()) {
            return false;
        }
        spawn();
        return true;
    }

    public BedrockPacket createAddPacket() {
        AddEntityPacket packet = new AddEntityPacket();
        packet.setUniqueEntityId(uniqueId);
        packet.setRuntimeEntityId(uniqueId);
        packet.setIdentifier(type.getId().toString());
        packet.setPosition(getPosition());
        packet.setMotion(motion);
        packet.setYaw(yaw);
        packet.setPitch(pitch);
        return packet;
    }

    public BedrockPacket createRemovePacket() {
        RemoveEntityPacket packet = new RemoveEntityPacket();
        packet.setUniqueEntityId(uniqueId);
        return packet;
    }

    private void sendMove() {
        if (spawned && !closed) {
            MoveEntityAbsolutePacket packet = new MoveEntityAbsolutePacket();
            packet.setRuntimeEntityId(uniqueId);
            packet.setPosition(getPosition());
            packet.setOnGround(onGround);
            level.addChunkPacket(getPosition(), packet);
        }
    }

    // ---- Damage

    /**
     * The fall damage of landing after the distance: nothing for the first three blocks, then one
     * point per block started. Only living entities take it.
     */
    public void applyFallDamage(float distance) {
        // The plain fall source, with no extra points.
        applyFallDamage(distance, 0, DamageSource.builder(DamageTypes.FALL).build());
    }

    /**
     * Fall damage with extra points added when the fall hurts at all, dealt as the source.
     */
    public void applyFallDamage(float distance, float extra, DamageSource source) {
    }

    // ---- Tick

    /**
     * Runs one tick: the fire goes down, then the entity moves and tells the blocks about it. An
     * entity that fell far below its level is removed.
     */
    public void tick() {
        // A closed entity neither ages nor moves.
        if (closed) {
            return;
        }
        // Counts every tick, also for entities without physics.
        ticksLived++;
        if (fireTicks > 0) {
            fireTicks--;
        }
        if (hasPhysics()) {
            tickMovement();
        }
        // Checked after the move, also for entities without physics: with a minimum height of -64,
        // the entity goes once below -128.
        if (y < level.getMinHeight() - VOID_DEPTH) {
            close();
        }
    }

    private void tickMovement() {
        double startX = x;
        double startY = y;
        double startZ = z;
        double wantX = motion.getX();
        double wantY = motion.getY() - getGravity();
        double wantZ = motion.getZ();
        // Gravity goes into the motion before the move, so onBlockHit sees the motion the entity
        // hit with.
        motion = Vector3f.from((float) wantX, (float) wantY, (float) wantZ);

        Movement movement = move(wantX, wantY, wantZ);
        // On the ground only when stopped while moving down: an entity with no gravity and no
        // vertical motion is never on the ground, nor is one that hits a ceiling.
        onGround = movement.hitY() != null && wantY < 0;
        Vector3i hitCell = movement.hitCell();
        // A hit cell whose chunk isn't loaded gives no callback.
        CloudBlock hit = hitCell == null ? null : level.getLoadedBlock(hitCell);
        if (hit != null) {
            onBlockHit(hit);
            // onBlockHit may close the entity, and then nothing further runs.
            if (closed) {
                return;
            }
        }

        // Only downward movement adds to the fall; rising doesn't take from it.
        double movedY = y - startY;
        if (movedY < 0) {
            fallDistance -= movedY;
        }
        // On landing, the block below gets the whole fall (0.5 a tick for 8 ticks gives 4.0); the
        // fall is then forgotten, even with no block below.
        if (onGround && fallDistance > 0) {
            CloudBlock below = getBlockBelow();
            if (below != null) {
                below.requireComponent(BlockComponents.ON_FALL_ON).execute(below, this, (float) fallDistance);
            }
            resetFallDistance();
        }
        // ON_FALL_ON may have closed the entity.
        if (closed) {
            return;
        }
        // Stepping needs horizontal movement; an entity standing still calls nothing.
        if (onGround && (x != startX || z != startZ)) {
            CloudBlock below = getBlockBelow();
            if (below != null) {
                below.requireComponent(BlockComponents.ON_STEP_ON).execute(below, this);
            }
        }

        // The motion of the blocked axes stops, then drag slows the rest.
        float horizontal = onGround ? getGroundFriction() : getHorizontalDrag();
        // A blocked axis stops; the others slow down and settle to 0 below 0.003.
        motion = Vector3f.from(
                settle(movement.hitX() != null ? 0 : motion.getX() * horizontal),
                settle(movement.hitY() != null ? 0 : motion.getY() * getDrag()),
                settle(movement.hitZ() != null ? 0 : motion.getZ() * horizontal));

        // ON_STEP_ON may have closed the entity.
        if (!closed) {
            touchBlocksInside();
        }
        // A move packet goes out only when the position changed, so a resting entity sends
        // nothing.
        if (x != startX || y != startY || z != startZ) {
            sendMove();
        }
    }

    private static float settle(double value) {
        // 0.002 becomes 0; -0.004 stays.
        return Math.abs(value) < MIN_MOTION ? 0 : (float) value;
    }

    /**
     * Called when a block stopped the entity's movement, before its motion is stopped; the
     * motion is still the one the entity hit the block with.
     */
    protected void onBlockHit(CloudBlock block) {
    }

    /**
     * Calls ON_ENTITY_INSIDE of every block the (slightly shrunk) box is in; water also puts out
     * fire and forgets the fall.
     */
    private void touchBlocksInside() {
        BoundingBox box = getBoundingBox().expand(-INSIDE_MARGIN);
        boolean water = false;
        for (int cellX = floor(box.getMinX()); cellX <= floor(box.getMaxX()); cellX++) {
            for (int cellY = floor(box.getMinY()); cellY <= floor(box.getMaxY()); cellY++) {
                for (int cellZ = floor(box.getMinZ()); cellZ <= floor(box.getMaxZ()); cellZ++) {
                    // A block's callback may close the entity; the remaining blocks are then
                    // skipped, and water's effects too.
                    if (closed) {
                        return;
                    }
                    CloudBlock block = level.getLoadedBlock(Vector3i.from(cellX, cellY, cellZ));
                    if (block == null) {
                        continue;
                    }
                    water |= isWater(block);
                    block.requireComponent(BlockComponents.ON_ENTITY_INSIDE).execute(block, this, true);
                }
            }
        }
        // After every block's callback, so water also puts out a fire a block set in the same
        // tick.
        if (water) {
            extinguish();
            resetFallDistance();
        }
    }

    /**
     * The block the entity stands on: the block with a collision box whose top is at the
     * entity's feet, under its centre first, then anywhere under its box; else the block just
     * below its centre.
     */
    public @Nullable CloudBlock getBlockBelow() {
        BoundingBox box = getBoundingBox();
        // The cell just below the feet: feet at y 64.0 give cell 63, and feet on a top face at
        // 64.5 give cell 64.
        int feetCell = floor(y - TOUCH);
        int centreX = floor(x);
        int centreZ = floor(z);
        // Two cells down, as shapes taller than a block, such as fences, reach into the cell above
        // their own.
        for (int cellY = feetCell; cellY >= feetCell - 1; cellY--) {
            CloudBlock block = supportAt(centreX, cellY, centreZ, box);
            if (block != null) {
                return block;
            }
        }
        for (int cellY = feetCell; cellY >= feetCell - 1; cellY--) {
            // Less TOUCH, so a box edge exactly on a cell boundary leaves the next cell out.
            for (int cellX = floor(box.getMinX()); cellX <= floor(box.getMaxX() - TOUCH); cellX++) {
                for (int cellZ = floor(box.getMinZ()); cellZ <= floor(box.getMaxZ() - TOUCH); cellZ++) {
                    CloudBlock block = supportAt(cellX, cellY, cellZ, box);
                    if (block != null) {
                        return block;
                    }
                }
            }
        }
        // With no support found, the block 0.2 below the centre, whatever its shape; null when its
        // chunk isn't loaded.
        return level.getLoadedBlock(Vector3i.from(centreX, floor(y - 0.2), centreZ));
    }

    private @Nullable CloudBlock supportAt(int cellX, int cellY, int cellZ, BoundingBox box) {
        CloudBlock block = level.getLoadedBlock(Vector3i.from(cellX, cellY, cellZ));
        if (block == null) {
            return null;
        }
        // An array, as the lambda can't assign a local.
        boolean[] supports = new boolean[1];
        block.getCollisionShape(CollisionContext.of(this)).forEachBox((minX, minY, minZ, maxX, maxY, maxZ) -> {
            // The shape box's top lies within 1.0E-4 of the feet and overlaps the entity's box;
            // boxes meeting only at an edge don't count.
            if (Math.abs(cellY + maxY - y) <= 1.0E-4 && cellX + minX < box.getMaxX() && cellX + maxX > box.getMinX()
                    && cellZ + minZ < box.getMaxZ() && cellZ + maxZ > box.getMinZ()) {
                supports[0] = true;
            }
        });
        return supports[0] ? block : null;
    }

    // ---- Collision

    /**
     * Moves the entity by up to the offset, one axis at a time (y first), each as far as the
     * collision boxes of the blocks allow.
     */
    protected Movement move(double dx, double dy, double dz) {
        float half = getWidth() / 2;
        // Min x, y, z, then max x, y, z: axis i has its min at i and its max at i + 3.
        double[] box = {x - half, y, z - half, x + half, y + getHeight(), z + half};
        List<Obstacle> obstacles = obstacles(box, dx, dy, dz);

        // y first, then x, then z, each axis starting from where the one before left the box.
        Clip clipY = clip(obstacles, box, 1, dy);
        box[1] += clipY.distance;
        box[4] += clipY.distance;
        Clip clipX = clip(obstacles, box, 0, dx);
        box[0] += clipX.distance;
        box[3] += clipX.distance;
        Clip clipZ = clip(obstacles, box, 2, dz);
        box[2] += clipZ.distance;
        box[5] += clipZ.distance;

        // The position comes back from the moved box: the centre on x and z, the bottom on y.
        x = (box[0] + box[3]) / 2;
        y = box[1];
        z = (box[2] + box[5]) / 2;
        // The result holds the offsets asked for, not those moved.
        return new Movement(clipX.hit, clipY.hit, clipZ.hit, dx, dy, dz);
    }

    /**
     * The collision boxes, in level coordinates, of the blocks the box meets on its way. A cell
     * whose chunk isn't loaded is a full block.
     */
    private List<Obstacle> obstacles(double[] box, double dx, double dy, double dz) {
        List<Obstacle> obstacles = new ArrayList<>();
        CollisionContext context = CollisionContext.of(this);
        // The cells the box sweeps over on the whole move, all axes at once.
        int minX = floor(Math.min(box[0], box[0] + dx));
        int maxX = floor(Math.max(box[3], box[3] + dx));
        // One cell lower for shapes taller than a block, such as fences.
        int minY = floor(Math.min(box[1], box[1] + dy)) - 1;
        int maxY = floor(Math.max(box[4], box[4] + dy));
        int minZ = floor(Math.min(box[2], box[2] + dz));
        int maxZ = floor(Math.max(box[5], box[5] + dz));
        for (int cellX = minX; cellX <= maxX; cellX++) {
            // Clamped to the level's height, so nothing below the level stops a fall, and the void
            // check then ends it.
            for (int cellY = Math.max(minY, level.getMinHeight()); cellY <= Math.min(maxY, level.getMaxHeight() - 1); cellY++) {
                for (int cellZ = minZ; cellZ <= maxZ; cellZ++) {
                    Vector3i cell = Vector3i.from(cellX, cellY, cellZ);
                    CloudBlock block = level.getLoadedBlock(cell);
                    // An unloaded cell is a full block, so entities don't move into unloaded
                    // chunks.
                    if (block == null) {
                        obstacles.add(new Obstacle(cell, cellX, cellY, cellZ, cellX + 1, cellY + 1, cellZ + 1));
                        continue;
                    }
                    // Effectively final copies for the lambda.
                    int baseX = cellX;
                    int baseY = cellY;
                    int baseZ = cellZ;
                    block.getCollisionShape(context).forEachBox((x0, y0, z0, x1, y1, z1) -> obstacles.add(new Obstacle(cell,
                            baseX + x0, baseY + y0, baseZ + z0, baseX + x1, baseY + y1, baseZ + z1)));
                }
            }
        }
        return obstacles;
    }

    /**
     * How far the box may move along the axis (0 x, 1 y, 2 z) towards the offset before a box it
     * overlaps on the other two axes stops it. Boxes it is already inside do not stop it.
     */
    private static Clip clip(List<Obstacle> obstacles, double[] box, int axis, double offset) {
        // No offset means no move and nothing hit.
        if (offset == 0) {
            return new Clip(0, null);
        }
        // The other two axes; for y, these are z and x.
        int first = (axis + 1) % 3;
        int second = (axis + 2) % 3;
        double distance = offset;
        Vector3i hit = null;
        for (Obstacle obstacle : obstacles) {
            double[] other = obstacle.bounds();
            // Skips boxes that don't overlap on both other axes; an overlap of 1.0E-6 or less
            // counts as touching.
            if (other[first + 3] <= box[first] + TOUCH || other[first] >= box[first + 3] - TOUCH
                    || other[second + 3] <= box[second] + TOUCH || other[second] >= box[second + 3] - TOUCH) {
                continue;
            }
            // Only boxes ahead stop it; a box this one already reaches into on this axis, beyond
            // TOUCH, is passed over.
            if (offset > 0 && other[axis] >= box[axis + 3] - TOUCH) {
                // Never negative, so a box within TOUCH of the face gives 0 rather than a push
                // back: a max of 10.0000005 against a face at 10.0 gives 0.
                double limit = Math.max(0, other[axis] - box[axis + 3]);
                // The nearest box wins, and its cell is reported.
                if (limit < distance) {
                    distance = limit;
                    hit = obstacle.cell();
                }
            } else if (offset < 0 && other[axis + 3] <= box[axis] + TOUCH) {
                double limit = Math.min(0, other[axis + 3] - box[axis]);
                if (limit > distance) {
                    distance = limit;
                    hit = obstacle.cell();
                }
            }
        }
        return new Clip(distance, hit);
    }

    protected static int floor(double value) {
        // Math.floor, not a cast: -0.5 gives -1, where a cast gives 0.
        return (int) Math.floor(value);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + uniqueId + " " + type + " at " + getPosition() + " in " + level.getId() + ")";
    }

    /**
     * A collision box of a block, in level coordinates: min x, y, z then max x, y, z.
     */
    private record Obstacle(Vector3i cell, double[] bounds) {

        Obstacle(Vector3i cell, double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
            this(cell, new double[]{minX, minY, minZ, maxX, maxY, maxZ});
        }
    }

    private record Clip(double distance, @Nullable Vector3i hit) {
    }

    /**
     * The cells whose blocks stopped a move on each axis, or null, and the offset asked for.
     */
    protected record Movement(@Nullable Vector3i hitX, @Nullable Vector3i hitY, @Nullable Vector3i hitZ,
                              double dx, double dy, double dz) {

        /**
         * The block hit on the axis the move went furthest along, or null when nothing stopped it.
         */
        public @Nullable Vector3i hitCell() {
            // Strict >, so on equal offsets x wins over y and y over z; dx 0.1 and dy -0.5, both
            // blocked, give the y cell.
            Vector3i hit = null;
            double best = -1;
            double[] offsets = {dx, dy, dz};
            Vector3i[] hits = {hitX, hitY, hitZ};
            for (int axis = 0; axis < 3; axis++) {
                if (hits[axis] != null && Math.abs(offsets[axis]) > best) {
                    best = Math.abs(offsets[axis]);
                    hit = hits[axis];
                }
            }
            return hit;
        }
    }
}
