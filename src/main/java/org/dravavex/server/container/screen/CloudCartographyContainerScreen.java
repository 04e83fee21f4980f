/*
 * Runs a cartography-table screen over a three-slot container (input, additional, result) and
 * keeps the result slot in step with the two inputs. Any change the view reports calls
 * recomputeResult, which calculates from the inputs, the map found among them and the rename text,
 * fires PrepareResultEvent, and stores both the raw calculation and its prepared form. takeResult
 * checks a request against those stored results, may create a new map copy, consumes inputs and
 * then recomputes. The updatingResult flag is shared by all of these and suppresses recursion
 * while the class writes its own slots.
 */
package org.dravavex.server.container.screen;

import java.util.Objects;
import java.util.function.BiConsumer;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.event.inventory.PrepareResultEvent;
import org.dravavex.api.inventory.CartographyScreen;
import org.dravavex.api.inventory.ScreenTypes;
import org.dravavex.api.inventory.view.CartographyView;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.api.map.MapView;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;
import org.dravavex.server.container.CloudContainer;
import org.dravavex.server.container.Container;
import org.dravavex.server.container.cartography.CartographyResultCalculator;
import org.dravavex.server.container.mapping.UIContainerMapping;
import org.dravavex.server.container.view.CloudCartographyView;
import org.dravavex.server.map.CloudMapView;
import org.dravavex.server.player.CloudPlayer;

public class CloudCartographyContainerScreen extends CloudBlockContainerScreen implements CartographyScreen, ResultContainerScreen {
    /**
     * Three-slot view whose change callback runs recomputeResult, except while updatingResult is
     * set.
     */
    private final CloudCartographyView cartography;
    /**
     * True while this class writes slots itself; it blocks recomputation and lets setSlot accept
     * writes to the result slot.
     */
    private boolean updatingResult;
    /**
     * Prepared form of the event's final result; it supplies the operation, the consumption counts
     * and whether the result may merge.
     */
    private CartographyResultCalculator.Result prepared = CartographyResultCalculator.Result.EMPTY;
    /**
     * Raw calculation from the last recompute, compared against a fresh one in takeResult so that
     * a result prepared for other slot contents is refused.
     */
    private CartographyResultCalculator.Result preparedCalculation = CartographyResultCalculator.Result.EMPTY;
    /**
     * Null means no rename; updateRenameText sets it and takeResult clears it after most takes.
     */
    private @Nullable String renameText;
    /**
     * Tick of the last take sound, so several takes within one server tick play it only once.
     */
    private long lastSoundTick = -1;

    public CloudCartographyContainerScreen(CloudPlayer player, Block block) {
        super(ScreenTypes.CARTOGRAPHY, player, block);
        this.cartography = new CloudCartographyView(new CloudContainer(3), () -> {
            if (!this.updatingResult) {
                this.recomputeResult();
            }
        });
    }

    @Override
    public CartographyView getCartography() {
        return this.cartography;
    }

    @Override
    public void open() {
        super.open();
        // Calculates the result once on opening, since no slot change has fired yet.
        this.recomputeResult();
    }

    @Override
    public void close() {
        // Set before the slots are emptied so these writes neither recompute nor get refused, and
        // left set because the screen is closing.
        this.updatingResult = true;
        for (ItemStack item : new ItemStack[]{this.cartography.getInput(), this.cartography.getAdditional()}) {
            // Whatever part of the input or additional stack does not fit into the player's
            // container is dropped.
            for (ItemStack remaining : this.player.getContainer().addItem(item)) {
                this.player.dropItem(remaining);
            }
        }
        this.cartography.setInput(ItemStack.EMPTY);
        this.cartography.setAdditional(ItemStack.EMPTY);
        this.cartography.setResult(ItemStack.EMPTY);
        super.close();
    }

    @Override
    public void setSlot(ContainerSlotType type, int slot, ItemStack item) {
        // Outside internal updates, slot 50 of a result type cannot be written.
        if (this.isResultSlot(type, slot) && !this.updatingResult) {
            throw new IllegalArgumentException("Cannot place into a cartography result slot");
        }
        super.setSlot(type, slot, item);
    }

    @Override
    public void sendSlot(ContainerSlotType type, int slot) {
        // A result slot whose item equals the unmodified calculated item is not resent.
        if (this.isResultSlot(type, slot) && this.isPredictedResult()) {
            return;
        }
        super.sendSlot(type, slot);
    }

    @Override
    protected Container getStorageContainer() {
        return this.cartography.getContainer();
    }

    @Override
    protected void setupMappings() {
        super.setupMappings();
        // With the UI offsets these pass -12, -12 and -48 (twice) as the shifted slot; both result
        // types point at storage slot 2.
        this.addMapping(new UIContainerMapping(ContainerSlotType.CARTOGRAPHY_INPUT, this.cartography, 0));
        this.addMapping(new UIContainerMapping(ContainerSlotType.CARTOGRAPHY_ADDITIONAL, this.cartography, 1));
        this.addMapping(new UIContainerMapping(ContainerSlotType.CARTOGRAPHY_RESULT, this.cartography, 2));
        this.addMapping(new UIContainerMapping(ContainerSlotType.CREATED_OUTPUT, this.cartography, 2));
    }

    @Override
    public boolean isResultSlot(ContainerSlotType type, int slot) {
        // Slot 50 is where the offset of -50 places the result types.
        return (type == ContainerSlotType.CARTOGRAPHY_RESULT || type == ContainerSlotType.CREATED_OUTPUT) && slot == 50;
    }

    @Override
    public boolean isInputSlot(ContainerSlotType type) {
        return type == ContainerSlotType.CARTOGRAPHY_INPUT || type == ContainerSlotType.CARTOGRAPHY_ADDITIONAL;
    }

    @Override
    public boolean canMergeResult() {
        return this.prepared.canMerge();
    }

    public void updateRenameText(String text) {
        // A null text throws NullPointerException; text made only of whitespace becomes an empty
        // string, not null.
        this.renameText = Objects.requireNonNull(text, "text").strip();
        this.recomputeResult();
    }

    public void recomputeResult() {
        // Calls made re-entrantly by view callbacks or event listeners during an update stop here.
        if (this.updatingResult) {
            return;
        }

        ItemStack input = this.cartography.getInput();
        ItemStack additional = this.cartography.getAdditional();
        MapView map = this.findMap(input, additional);
        CartographyResultCalculator.Result calculation = this.calculateResult(input, additional, map);

        // Set before the event fires, so slot changes made by listeners do not recurse into this
        // method.
        this.updatingResult = true;
        try {
            PrepareResultEvent event = new PrepareResultEvent(this, calculation.item());
            this.player.getServer().getEventManager().fire(event);
            // A listener changed an input, so the calculation no longer matches and the result is
            // cleared instead of being prepared against other items.
            if (!input.equals(this.cartography.getInput()) || !additional.equals(this.cartography.getAdditional())) {
                this.prepared = CartographyResultCalculator.Result.EMPTY;
                this.preparedCalculation = CartographyResultCalculator.Result.EMPTY;
                this.cartography.setResult(ItemStack.EMPTY);
            } else {
                this.preparedCalculation = calculation;
                // prepared follows the event's result, which a listener may have replaced, while
                // preparedCalculation keeps the raw one.
                this.prepared = calculation.prepare(event.getResult(), input, additional);
                this.cartography.setResult(event.getResult());
            }
        } finally {
            this.updatingResult = false;
        }
    }

    @Override
    public boolean isInvalidResultCount(ItemStack result, int count) {
        // A count of zero or below, an empty result or no prepared operation is always invalid.
        if (count <= 0 || result.isEmpty() || this.prepared.operation() == CartographyResultCalculator.Operation.NONE) {
            return true;
        }
        // Renames may take part of the stack, but count times each per-item need must fit in the
        // current stacks; long arithmetic prevents int overflow. Example: count 3, inputCount 1
        // and an input of 2 gives 3 > 2, so the request is invalid.
        if (this.prepared.operation() == CartographyResultCalculator.Operation.RENAME) {
            return count > result.getCount()
                    || (long) count * this.prepared.inputCount() > this.cartography.getInput().getCount()
                    || (long) count * this.prepared.additionalCount() > this.cartography.getAdditional().getCount();
        }
        // Other operations take whole multiples of the result stack, and map copies exactly one
        // craft. Example: result count 2 and count 4 make 2 crafts, which need 2 × inputCount
        // input items.
        if (count % result.getCount() != 0 || (this.prepared.createsMapCopy() && count != result.getCount())) {
            return true;
        }
        long crafts = count / result.getCount();
        return crafts * this.prepared.inputCount() > this.cartography.getInput().getCount()
                || crafts * this.prepared.additionalCount() > this.cartography.getAdditional().getCount();
    }

    @Override
    public ItemStack takeResult(ItemStack expected, int count) {
        ItemStack result = this.cartography.getResult();
        ItemStack input = this.cartography.getInput();
        MapView original = this.findMap(input, this.cartography.getAdditional());
        // Fresh calculation from the live slots, checked below against preparedCalculation.
        CartographyResultCalculator.Result calculation = this.calculateResult(input, this.cartography.getAdditional(), original);
        if (result.isEmpty() || !result.equals(expected) || this.isInvalidResultCount(result, count)
                || this.prepared.operation() == CartographyResultCalculator.Operation.NONE
                || !this.preparedCalculation.equals(calculation)) {
            return ItemStack.EMPTY;
        }

        CartographyResultCalculator.Operation operation = this.prepared.operation();
        int inputCount = this.prepared.consumedInput(count, result.getCount());
        int additionalCount = this.prepared.consumedAdditional(count, result.getCount());
        result = result.withCount(count);

        // A new map is created only while the result still carries the calculated map id; a
        // listener's replacement item with another id is handed out unchanged.
        if (this.prepared.createsMapCopy() && result.getType() == ItemTypes.FILLED_MAP
                && Objects.equals(result.get(ItemDataComponents.MAP_ID), calculation.item().get(ItemDataComponents.MAP_ID))) {
            // Throws if the source map could not be found.
            Objects.requireNonNull(original, "original map");
            CartographyResultCalculator.MapState outputMap = Objects.requireNonNull(this.prepared.outputMap(), "output map");
            CloudMapView copy = this.player.getServer().maps().copy(original, outputMap.scale(), outputMap.locked(), outputMap.tracking());
            if (operation == CartographyResultCalculator.Operation.SCALE) {
                // Only scaling initializes terrain on the copy, using this player.
                copy.initializeTerrain(this.player);
            }
            // The stack is pointed at the new map's id and its tracking flag.
            result = result.toBuilder()
                    .setData(ItemDataComponents.MAP_ID, copy.getId())
                    .setData(ItemDataComponents.MAP_TRACKING_POSITION, copy.isTrackingPosition())
                    .build();
        }

        // Guards the slot writes below so that each write does not recompute on its own.
        this.updatingResult = true;
        try {
            this.cartography.setInput(input.decreaseCount(inputCount));
            this.cartography.setAdditional(this.cartography.getAdditional().decreaseCount(additionalCount));
            this.cartography.setResult(ItemStack.EMPTY);
            // The name survives only a rename take that leaves an input or additional item, so the
            // next result keeps it.
            if (operation != CartographyResultCalculator.Operation.RENAME
                    || (this.cartography.getInput().isEmpty() && this.cartography.getAdditional().isEmpty())) {
                this.renameText = null;
            }
        } finally {
            this.updatingResult = false;
        }
        long tick = this.player.getServer().getTick();
        if (this.lastSoundTick != tick) {
            this.player.playSound(SoundTypes.UI_CARTOGRAPHY_TABLE_TAKE_RESULT, 1, 1);
            this.lastSoundTick = tick;
        }
        // Runs after the guard is cleared, so the next result appears at once.
        this.recomputeResult();
        return result;
    }

    @Override
    public void trackResultSlots(BiConsumer<ContainerSlotType, Integer> tracker) {
        // 12 and 13 are the negated UI offsets of the two input types.
        tracker.accept(ContainerSlotType.CARTOGRAPHY_INPUT, 12);
        tracker.accept(ContainerSlotType.CARTOGRAPHY_ADDITIONAL, 13);
        // The result slot is tracked only while it differs from the raw calculated item.
        if (!this.isPredictedResult()) {
            tracker.accept(ContainerSlotType.CARTOGRAPHY_RESULT, 50);
        }
    }

    private boolean isPredictedResult() {
        ItemStack result = this.cartography.getResult();
        // Predicted means non-empty and equal to the raw calculated item, that is, not replaced by
        // a listener.
        return !result.isEmpty() && result.equals(this.preparedCalculation.item());
    }

    private @Nullable MapView findMap(ItemStack input, ItemStack additional) {
        // If both slots hold filled maps, the input is the one used.
        ItemStack item = input.getType() == ItemTypes.FILLED_MAP ? input : additional;
        if (item.getType() != ItemTypes.FILLED_MAP) {
            return null;
        }
        Long id = item.get(ItemDataComponents.MAP_ID);
        // Null when the stack has no map id or the server knows no map with it.
        return id == null ? null : this.player.getServer().maps().get(id).orElse(null);
    }

    private CartographyResultCalculator.Result calculateResult(ItemStack input, ItemStack additional, @Nullable MapView map) {
        // With no map, the calculator receives a null state.
        CartographyResultCalculator.MapState state = map == null ? null
                : new CartographyResultCalculator.MapState(map.getScale(), map.isLocked(), map.isTrackingPosition());
        return CartographyResultCalculator.calculate(input, additional, state, this.renameText);
    }
}
