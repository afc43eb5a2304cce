/* Stand-in for the maker's JSON library (see Joshi.kt): parameterized types, over Moshi's Types. c2 is its second name. */
package io.privonor.joshi

import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object JsonTypes {
    fun newParameterizedType(rawType: Type, vararg typeArguments: Type): ParameterizedType =
        Types.newParameterizedType(rawType, *typeArguments)

    fun a(rawType: Type, vararg typeArguments: Type) = newParameterizedType(rawType, *typeArguments)
}

typealias c2 = JsonTypes
