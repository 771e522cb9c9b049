// Stand-in for Minecraft's ResourceManager, handed through to mappers.
package net.minecraft.server.packs.resources;

public interface ResourceManager {}
