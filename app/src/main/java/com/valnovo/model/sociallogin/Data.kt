package com.valnovo.model.sociallogin

/**
 * The social login answer is stored as the login response and read back as one, so its user
 * record is a LoginModel.
 */
typealias Data = com.valnovo.model.login.LoginModel
