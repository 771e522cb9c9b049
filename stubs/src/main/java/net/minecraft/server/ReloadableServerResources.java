// Stand-in for Minecraft's ReloadableServerResources, handed through to mappers.
package net.minecraft.server;

public final class ReloadableServerResources {}
