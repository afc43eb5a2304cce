/*
 * Stand-in for the maker's JSON library, which can't be had: only the members the SDK calls, each
 * handing its work on to Moshi. c0 is its second name.
 * A class annotated JsonClass (k0) is read and written by its own <Name>JsonAdapter (nested:
 * Outer_InnerJsonAdapter); any other Kotlin class by moshi-kotlin's reflective factory.
 */
package io.privonor.joshi

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.lang.reflect.Type

class Joshi(vararg methodAdapters: Any) {
    internal val moshi: Moshi = Moshi.Builder()
        .apply { methodAdapters.forEach { add(it) } }
        .add { type, annotations, _ -> if (annotations.isEmpty()) ownAdapter(Types.getRawType(type)) else null }
        .addLast(KotlinJsonAdapterFactory())
        .build()

    fun <T> adapter(type: Class<T>): JsonAdapter<T> = adapter(type, emptySet(), null)

    fun <T> adapter(type: Type?, annotations: Set<Annotation>, fieldName: String?): JsonAdapter<T> =
        MoshiAdapter(moshi.adapter(type!!, annotations, fieldName))

    fun <T> a(type: Type?, annotations: Set<Annotation>, fieldName: String?): JsonAdapter<T> =
        adapter(type, annotations, fieldName)

    private fun ownAdapter(rawType: Class<*>): com.squareup.moshi.JsonAdapter<*>? {
        if (!rawType.isAnnotationPresent(JsonClass::class.java)) return null
        val packageName = rawType.`package`.name
        val adapterName = packageName + "." +
            rawType.name.removePrefix("$packageName.").replace('$', '_') + "JsonAdapter"
        val own = Class.forName(adapterName, true, rawType.classLoader)
            .getDeclaredConstructor(Joshi::class.java)
            .newInstance(this) as JsonAdapter<*>
        return own.toMoshi().nullSafe()
    }
}

typealias c0 = Joshi
