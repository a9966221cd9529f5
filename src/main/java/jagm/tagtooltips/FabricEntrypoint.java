/*
 * Connects the game's client events to TagTooltips on Fabric. It registers the tooltip key,
 * attaches key press and release listeners to every screen as it is set up, and sends each item
 * tooltip to TagTooltips.onMakeTooltip. That call gets callbacks to clear or add tooltip lines, a
 * fluid lookup, and a way to read an entity type's tags.
 */
package jagm.tagtooltips;

import java.util.Iterator;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.transfer.v1.context.ContainerItemContext;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

@Environment(EnvType.CLIENT)
public class FabricEntrypoint implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		KeyMappingHelper.registerKeyMapping(TagTooltips.SHOW_TAG_TOOLTIP_KEY);
		
		// Keyboard events belong to a single screen, so the listeners are attached again each time
		// a screen initializes.
		ScreenEvents.BEFORE_INIT.register((mc, screen, width, height) -> {
			// The boolean tells onKey whether the key was pressed (true) or released (false).
			ScreenKeyboardEvents.beforeKeyPress(screen).register((s, keyInput) -> TagTooltips.onKey(keyInput, true));
			ScreenKeyboardEvents.beforeKeyRelease(screen).register((s, keyInput) -> TagTooltips.onKey(keyInput, false));
		});
		
		ItemTooltipCallback.EVENT.register((stack, context, type, lines) -> {
			// Entity tags are read from the entity type's built-in registry holder.
			TagTooltips.onMakeTooltip(stack, () -> TagTooltips.clearTooltip(lines), lines::add, FabricEntrypoint::getFluid, entityType -> entityType.builtInRegistryHolder().tags());
		});
	}
	
	// Returns the first non-empty fluid held by the item, or null if there is none
	private static Fluid getFluid(ItemStack stack) {
		// A constant context lets the storage lookup read the stack without changing it.
		Storage<FluidVariant> fluidStorage = FluidStorage.ITEM.find(stack, ContainerItemContext.withConstant(stack));
		
		if (fluidStorage != null) {
			Iterator<StorageView<FluidVariant>> iterator = fluidStorage.nonEmptyIterator();
			if (iterator.hasNext()) {
				Fluid fluid = iterator.next().getResource().getFluid();
				// A view can still report Fluids.EMPTY, so that case is also returned as null.
				return fluid.equals(Fluids.EMPTY) ? null : fluid;
			}
		}
		
		return null;
	}
}
