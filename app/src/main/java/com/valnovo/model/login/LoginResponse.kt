package com.valnovo.model.login

import com.valnovo.model.register.RegistrationModel

/**
 * The login and registration calls answer with one shape (status, message, data as LoginModel,
 * errors), so both are read into RegistrationModel.
 */
typealias LoginResponse = RegistrationModel
