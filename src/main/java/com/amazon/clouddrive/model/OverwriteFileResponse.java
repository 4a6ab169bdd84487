package com.amazon.clouddrive.model;

/**
 * The node returned after its content was overwritten; contentProperties.md5 is the new content's hash.
 */
public final class OverwriteFileResponse extends Node {
}
