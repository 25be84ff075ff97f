/*
 * Values for ChannelScope.type; ChannelScope treats a null type as ALL.
 */
package com.dorreto.roleBased.shared.model;

public enum ScopeType { ALL, SELECTED
}
