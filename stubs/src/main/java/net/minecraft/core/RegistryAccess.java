// Stand-in for Minecraft's RegistryAccess, handed through to mappers.
package net.minecraft.core;

public final class RegistryAccess {}
