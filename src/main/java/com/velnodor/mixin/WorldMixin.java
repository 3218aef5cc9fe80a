/*
 * Hooks the target's tick method at its start and end, and its close method. At tick start, when
 * enabled, loaded chunks are scanned on game times divisible by 5; at tick end the circuit manager
 * ticks this world. Cleanup on close runs regardless of the config.
 */
package com.velnodor.mixin;

import com.velnodor.VelnoDor;
import com.velnodor.config.VelnoDorConfig;

import java.util.function.BooleanSupplier;

import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3218.class)
public abstract class WorldMixin {
    
    @Inject(method = "method_18765(Ljava/util/function/BooleanSupplier;)V", at = @At("HEAD"))
    private void velnodor$onTickStart(BooleanSupplier shouldKeepTicking, CallbackInfo ci) {
        // Read on every call, so toggling the config applies from the next tick.
        if (!VelnoDorConfig.get().enabled) return;
        
        // The double cast lets the mixin refer to its instance as the target type.
        class_3218 self = (class_3218) (Object) this;
        // Scan loaded chunks every 5 ticks
        if (self.method_8510() % 5 == 0) {
            VelnoDor.SCANNER.scanLoadedChunks(self);
        }
    }
    
    @Inject(method = "method_18765(Ljava/util/function/BooleanSupplier;)V", at = @At("TAIL"))
    private void velnodor$onTickEnd(BooleanSupplier shouldKeepTicking, CallbackInfo ci) {
        if (!VelnoDorConfig.get().enabled) return;
        
        class_3218 self = (class_3218) (Object) this;
        VelnoDor.CIRCUIT_MANAGER.tick(self);
    }
    
    @Inject(method = "close()V", at = @At("HEAD"))
    private void velnodor$onClose(CallbackInfo ci) {
        class_3218 self = (class_3218) (Object) this;
        // Not gated by the enabled flag, so state is released even after disabling.
        VelnoDor.CIRCUIT_MANAGER.cleanup(self);
    }
}
