/*
 * Turns a circuit graph and one boolean expression into a new JVM class that implements
 * CompiledCircuit, then loads it and returns an instance. generateCompiledCircuit runs the steps
 * in order: it declares the class, adds three metadata fields, emits a constructor that fills them
 * from the graph, emits execute, which evaluates the expression inline for each output and
 * terminal position, and then emits the getters. generateExpressionEval walks the expression tree
 * recursively and leaves each subresult on the operand stack. pushBlockPos rebuilds positions at
 * run time from constant coordinates.
 */
package com.velnodor.compiler;

import com.velnodor.analysis.CircuitGraph;
import com.velnodor.analysis.Node;
import com.velnodor.execution.CompiledCircuit;

import java.util.List;

import net.minecraft.class_2338;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * Generates JVM bytecode for compiled redstone circuits.
 * The generated class directly implements the boolean expressions.
 */
public class BytecodeGenerator {

    private static final String COMPILED_INTERNAL = "com/velnodor/execution/CompiledCircuit";

    /**
     * Incremented once per generated class, so names run Circuit_0, Circuit_1 and so on within one
     * run; it is never reset.
     */
    private static int classCounter = 0;

    public static CompiledCircuit generateCompiledCircuit(CircuitGraph graph, BooleanExpression expression) {
        String className = "com.velnodor.generated.Circuit_" + (classCounter++);
        String internalName = className.replace('.', '/');

        // ASM computes stack sizes and stack map frames, which is why every method ends with
        // visitMaxs(0, 0); a version 17 class needs frames for the branches that NOT and
        // greater-than emit.
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
        // The class extends Object and lists CompiledCircuit as its only interface; the emitted
        // method names and descriptors must match that interface for calls through it to reach
        // them.
        cw.visit(Opcodes.V17, Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL,
                internalName, null, "java/lang/Object",
                new String[]{COMPILED_INTERNAL});

        // Add fields for storing metadata
        addFields(cw, graph);

        // Generate constructor
        generateConstructor(cw, internalName, graph);

        // Generate execute method
        generateExecute(cw, internalName, graph, expression);

        // Generate getInputs/getOutputs methods
        generateGetInputs(cw, internalName, graph);
        generateGetOutputs(cw, internalName, graph);
        generateGetMaxDelay(cw, internalName, graph);

        cw.visitEnd();

        // Valid only after visitEnd; the array is the complete class file handed to the loader.
        byte[] bytecode = cw.toByteArray();

        // Define and instantiate the generated class
        try {
            // Every generated class gets a loader of its own, so it can be unloaded once its circuit
            // is dropped. The cast relies on the class implementing CompiledCircuit.
            Class<?> clazz = new CircuitClassLoader().defineClass(className, bytecode);
            return (CompiledCircuit) clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            // Wraps reflection and definition exceptions with the generated class name, so the
            // failing circuit can be identified.
            throw new RuntimeException("Failed to instantiate compiled circuit: " + className, e);
        }
    }

    /**
     * Declares the fields only; the generated constructor supplies their values. The generic
     * signature records Set<class_2338> while the erased descriptor is a plain Set.
     */
    private static void addFields(ClassWriter cw, CircuitGraph graph) {
        // inputs field
        FieldVisitor fv = cw.visitField(Opcodes.ACC_PRIVATE | Opcodes.ACC_FINAL,
                "inputs", "Ljava/util/Set;", "Ljava/util/Set<Lnet/minecraft/class_2338;>;", null);
        fv.visitEnd();

        // outputs field
        fv = cw.visitField(Opcodes.ACC_PRIVATE | Opcodes.ACC_FINAL,
                "outputs", "Ljava/util/Set;", "Ljava/util/Set<Lnet/minecraft/class_2338;>;", null);
        fv.visitEnd();

        // maxDelay field
        fv = cw.visitField(Opcodes.ACC_PRIVATE | Opcodes.ACC_FINAL,
                "maxDelay", "I", null, null);
        fv.visitEnd();
    }

    private static void generateConstructor(ClassWriter cw, String internalName, CircuitGraph graph) {
        MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PUBLIC,
                "<init>", "()V", null, null);
        mv.visitCode();

        // Call super
        mv.visitVarInsn(Opcodes.ALOAD, 0);
        // The Object constructor must run before any field is stored on this.
        mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/Object", "<init>", "()V", false);

        // Initialize inputs set
        mv.visitVarInsn(Opcodes.ALOAD, 0);
        // this was pushed before the set is built, so the stack reads this, set when PUTFIELD
        // runs.
        buildBlockPosSet(mv, graph.getInputNodes());
        mv.visitFieldInsn(Opcodes.PUTFIELD, internalName, "inputs", "Ljava/util/Set;");

        // Initialize outputs set
        mv.visitVarInsn(Opcodes.ALOAD, 0);
        buildBlockPosSet(mv, graph.getOutputNodes());
        mv.visitFieldInsn(Opcodes.PUTFIELD, internalName, "outputs", "Ljava/util/Set;");

        // maxDelay
        mv.visitVarInsn(Opcodes.ALOAD, 0);
        // The delay is baked in as a constant computed now, so later changes to the graph do not
        // alter it.
        mv.visitLdcInsn(graph.getMaxDelay());
        mv.visitFieldInsn(Opcodes.PUTFIELD, internalName, "maxDelay", "I");

        mv.visitInsn(Opcodes.RETURN);
        mv.visitMaxs(0, 0);
        mv.visitEnd();
    }

    /**
     * Leaves one new HashSet on the operand stack, holding a freshly built position for each node,
     * ready for the caller's PUTFIELD.
     */
    private static void buildBlockPosSet(MethodVisitor mv, List<Node> nodes) {
        // Create HashSet
        mv.visitTypeInsn(Opcodes.NEW, "java/util/HashSet");
        mv.visitInsn(Opcodes.DUP);
        mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/util/HashSet", "<init>", "()V", false);

        for (Node node : nodes) {
            // DUP keeps a set reference for the next iteration because add consumes one; POP drops
            // the boolean that add returns, so even an empty node list leaves just the set.
            mv.visitInsn(Opcodes.DUP);
            pushBlockPos(mv, node.pos);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/util/HashSet", "add", "(Ljava/lang/Object;)Z", false);
            mv.visitInsn(Opcodes.POP);
        }
    }

    private static void generateExecute(ClassWriter cw, String internalName, CircuitGraph graph, BooleanExpression expression) {
        // In the emitted method, local 0 is this, local 1 is the inputs map and local 2 is the
        // result map, which is returned.
        MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PUBLIC,
                "execute", "(Ljava/util/Map;)Ljava/util/Map;",
                "(Ljava/util/Map<Lnet/minecraft/class_2338;Ljava/lang/Integer;>;)Ljava/util/Map<Lnet/minecraft/class_2338;Ljava/lang/Integer;>;",
                null);
        mv.visitCode();

        // Create result HashMap
        mv.visitTypeInsn(Opcodes.NEW, "java/util/HashMap");
        mv.visitInsn(Opcodes.DUP);
        mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/util/HashMap", "<init>", "()V", false);
        mv.visitVarInsn(Opcodes.ASTORE, 2); // local variable 2 = result map

        // For each output, evaluate the expression
        for (Node outNode : graph.getOutputNodes()) {
            mv.visitVarInsn(Opcodes.ALOAD, 2); // result map
            pushBlockPos(mv, outNode.pos);
            // Generate expression evaluation
            generateExpressionEval(mv, expression, 1);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false);
            mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Map", "put",
                    "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", true);
            // Discards the previous value that put returns.
            mv.visitInsn(Opcodes.POP);
        }

        // Also evaluate non-input, non-output terminal nodes (nodes with no outgoing edges)
        for (Node node : graph.getNodes()) {
            if (node.isOutput()) continue;
            if (node.outputs.isEmpty() && !node.isInput()) {
                mv.visitVarInsn(Opcodes.ALOAD, 2);
                pushBlockPos(mv, node.pos);
                generateExpressionEval(mv, expression, 1);
                mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false);
                mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Map", "put",
                        "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", true);
                mv.visitInsn(Opcodes.POP);
            }
        }

        mv.visitVarInsn(Opcodes.ALOAD, 2);
        mv.visitInsn(Opcodes.ARETURN);

        mv.visitMaxs(0, 0);
        mv.visitEnd();
    }

    /**
     * Leaves a new class_2338 on the stack, built from the ints that method_10263, method_10264
     * and method_10260 return for pos at generation time; a new object is allocated on every
     * execution.
     */
    private static void pushBlockPos(MethodVisitor mv, class_2338 pos) {
        mv.visitTypeInsn(Opcodes.NEW, Type.getInternalName(class_2338.class));
        mv.visitInsn(Opcodes.DUP);
        mv.visitLdcInsn(pos.method_10263());
        mv.visitLdcInsn(pos.method_10264());
        mv.visitLdcInsn(pos.method_10260());
        mv.visitMethodInsn(Opcodes.INVOKESPECIAL, Type.getInternalName(class_2338.class), "<init>", "(III)V", false);
    }

    /**
     * Generate JVM bytecode to evaluate a boolean expression.
     * The inputs map is read from local slot inputsSlot.
     * Leaves the result (int) on the operand stack.
     */
    private static void generateExpressionEval(MethodVisitor mv, BooleanExpression expr, int inputsSlot) {
        // Each branch leaves exactly one int on the stack, so parent branches can combine results
        // by stack position.
        if (expr instanceof BooleanExpression.ConstantExpression c) {
            mv.visitLdcInsn(c.value);
        } else if (expr instanceof BooleanExpression.VariableExpression v) {
            // Get value from inputs map
            mv.visitVarInsn(Opcodes.ALOAD, inputsSlot);
            // Builds the key, boxes the default 0, calls getOrDefault, then casts and unboxes, so
            // an absent input reads 0 just as in VariableExpression.evaluate.
            pushBlockPos(mv, v.pos);
            mv.visitLdcInsn(0);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false);
            mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Map", "getOrDefault",
                    "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", true);
            mv.visitTypeInsn(Opcodes.CHECKCAST, "java/lang/Integer");
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Integer", "intValue", "()I", false);
        } else if (expr instanceof BooleanExpression.NotExpression not) {
            generateExpressionEval(mv, not.operand, inputsSlot);
            // If value <= 0, result is 15; else result is 0
            Label elseLabel = new Label();
            Label endLabel = new Label();
            // The value is duplicated because IFLE consumes it; both paths pop the copy and push 0
            // or 15, so the stack depth matches at endLabel.
            mv.visitInsn(Opcodes.DUP);
            mv.visitJumpInsn(Opcodes.IFLE, elseLabel); // if not positive
            mv.visitInsn(Opcodes.POP);
            mv.visitLdcInsn(0);
            mv.visitJumpInsn(Opcodes.GOTO, endLabel);
            mv.visitLabel(elseLabel);
            mv.visitInsn(Opcodes.POP);
            mv.visitLdcInsn(15);
            mv.visitLabel(endLabel);
        } else if (expr instanceof BooleanExpression.OrExpression or) {
            // max of all operands
            mv.visitLdcInsn(0); // initial
            // Folds each operand into the running value with Math.max, so operands 3, 9, 5 give
            // max(max(max(0,3),9),5) = 9, and no operands leaves 0.
            for (BooleanExpression op : or.operands) {
                generateExpressionEval(mv, op, inputsSlot);
                mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Math", "max", "(II)I", false);
            }
        } else if (expr instanceof BooleanExpression.StrengthExpression str) {
            generateExpressionEval(mv, str.operand, inputsSlot);
            mv.visitLdcInsn(str.decay);
            // Operand minus decay, then floored at 0 with Math.max.
            mv.visitInsn(Opcodes.ISUB);
            mv.visitLdcInsn(0);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Math", "max", "(II)I", false);
        } else if (expr instanceof BooleanExpression.SubtractExpression sub) {
            generateExpressionEval(mv, sub.main, inputsSlot);
            generateExpressionEval(mv, sub.side, inputsSlot);
            mv.visitInsn(Opcodes.ISUB);
            // clamp to [0, 15]
            mv.visitLdcInsn(0);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Math", "max", "(II)I", false);
            mv.visitLdcInsn(15);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Math", "min", "(II)I", false);
        } else if (expr instanceof BooleanExpression.GreaterThanExpression gt) {
            generateExpressionEval(mv, gt.main, inputsSlot);
            generateExpressionEval(mv, gt.side, inputsSlot);
            // if main > side, result = main; else 0
            Label elseLabel = new Label();
            Label endLabel = new Label();
            // DUP2 copies main and side because IF_ICMPLE consumes both; when main <= side both
            // originals are popped and 0 is pushed, otherwise only side is popped, leaving main
            // (main 9, side 5 gives 9).
            mv.visitInsn(Opcodes.DUP2);
            mv.visitJumpInsn(Opcodes.IF_ICMPLE, elseLabel);
            mv.visitInsn(Opcodes.POP); // remove side
            mv.visitJumpInsn(Opcodes.GOTO, endLabel);
            mv.visitLabel(elseLabel);
            mv.visitInsn(Opcodes.POP); // remove side
            mv.visitInsn(Opcodes.POP); // remove main
            mv.visitLdcInsn(0);
            mv.visitLabel(endLabel);
        } else {
            // Any other expression kind compiles to the constant 0.
            mv.visitLdcInsn(0);
        }
    }

    private static void generateGetInputs(ClassWriter cw, String internalName, CircuitGraph graph) {
        MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PUBLIC,
                "getInputs", "()Ljava/util/Set;", "()Ljava/util/Set<Lnet/minecraft/class_2338;>;", null);
        mv.visitCode();
        mv.visitVarInsn(Opcodes.ALOAD, 0);
        mv.visitFieldInsn(Opcodes.GETFIELD, internalName, "inputs", "Ljava/util/Set;");
        mv.visitInsn(Opcodes.ARETURN);
        mv.visitMaxs(0, 0);
        mv.visitEnd();
    }

    private static void generateGetOutputs(ClassWriter cw, String internalName, CircuitGraph graph) {
        MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PUBLIC,
                "getOutputs", "()Ljava/util/Set;", "()Ljava/util/Set<Lnet/minecraft/class_2338;>;", null);
        mv.visitCode();
        mv.visitVarInsn(Opcodes.ALOAD, 0);
        mv.visitFieldInsn(Opcodes.GETFIELD, internalName, "outputs", "Ljava/util/Set;");
        mv.visitInsn(Opcodes.ARETURN);
        mv.visitMaxs(0, 0);
        mv.visitEnd();
    }

    private static void generateGetMaxDelay(ClassWriter cw, String internalName, CircuitGraph graph) {
        MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PUBLIC,
                "getMaxDelay", "()I", null, null);
        mv.visitCode();
        // Returns the constant computed from the graph now rather than reading the maxDelay field;
        // both hold the same value.
        mv.visitLdcInsn(graph.getMaxDelay());
        mv.visitInsn(Opcodes.IRETURN);
        mv.visitMaxs(0, 0);
        mv.visitEnd();
    }

    /**
     * Custom class loader for generated bytecode classes.
     */
    public static class CircuitClassLoader extends ClassLoader {
        /**
         * A loader's parent is this class's loader, so types referenced by the generated code
         * resolve through it.
         */
        public static final CircuitClassLoader INSTANCE = new CircuitClassLoader();

        private CircuitClassLoader() {
            // Private, but the enclosing BytecodeGenerator can still call it because nested
            // classes share access.
            super(BytecodeGenerator.class.getClassLoader());
        }

        public Class<?> defineClass(String name, byte[] bytecode) {
            // Exposes the protected defineClass for the whole array; one loader cannot define two
            // classes with the same name.
            return defineClass(name, bytecode, 0, bytecode.length);
        }
    }
}
