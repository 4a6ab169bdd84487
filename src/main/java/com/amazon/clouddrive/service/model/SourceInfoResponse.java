package com.amazon.clouddrive.service.model;

/**
 * The answer to setup source: the registered source.
 */
public class SourceInfoResponse extends SourceInfo {
}
