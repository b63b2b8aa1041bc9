package com.valnovo.model.sociallogin

/**
 * The social login call reports errors for its own request fields, the shape model.Errors holds.
 */
typealias ErrorsX = com.valnovo.model.Errors
