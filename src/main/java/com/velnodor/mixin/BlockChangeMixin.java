package com.velnodor.mixin;

import com.velnodor.VelnoDor;
import com.velnodor.config.VelnoDorConfig;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2741;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1937.class)
public abstract class BlockChangeMixin {

    /**
     * Hands each block change to the circuit manager, except writes that changed nothing and the
     * manager's own output writes.
     */
    @Inject(method = "method_8652(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;I)Z", at = @At("RETURN"))
    private void velnodor$onBlockChanged(class_2338 pos, class_2680 state, int flags, CallbackInfoReturnable<Boolean> cir) {
        if (!VelnoDorConfig.get().enabled || !cir.getReturnValue()) return;
        if (VelnoDor.CIRCUIT_MANAGER.isApplyingOutputs()) return;

        class_1937 self = (class_1937) (Object) this;
        // An input that still has a powered state reports its new level; any other change to a
        // compiled circuit drops it.
        if (VelnoDor.CIRCUIT_MANAGER.isInputNode(pos) && state.method_28498(class_2741.field_12484)) {
            VelnoDor.CIRCUIT_MANAGER.onInputChanged(self, pos, state.method_11654(class_2741.field_12484) ? 15 : 0);
        } else if (VelnoDor.CIRCUIT_MANAGER.isOptimized(pos)) {
            VelnoDor.CIRCUIT_MANAGER.onBlockChanged(self, pos);
        }
    }
}
