/*
 * Lets Gson read Int, Long, Float and Double fields, boxed or primitive, from JSON strings as well
 * as numbers. Other types get Gson's own adapters, and writing is always left to Gson.
 */
package utils

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * The hosts send numbers as JSON numbers or as strings, and an unknown number as "": numeric
 * fields read both, and an empty or unreadable string as 0.
 */
class AppTypeAdapterFactory : TypeAdapterFactory {

    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val convert: ((String) -> Number)? = when (type.rawType) {
            // Int and Long go through Double, so "12.7" reads as 12 and "1e3" as 1000.
            Int::class.javaPrimitiveType, Int::class.javaObjectType -> { s -> s.toDouble().toInt() }
            Long::class.javaPrimitiveType, Long::class.javaObjectType -> { s -> s.toDouble().toLong() }
            Float::class.javaPrimitiveType, Float::class.javaObjectType -> { s -> s.toFloat() }
            Double::class.javaPrimitiveType, Double::class.javaObjectType -> { s -> s.toDouble() }
            else -> null
        }
        // Null tells Gson that this factory doesn't handle the type, so Gson looks further.
        convert ?: return null
        val delegate = gson.getDelegateAdapter(this, type)
        val zero = convert("0")
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T) = delegate.write(out, value)

            @Suppress("UNCHECKED_CAST")
            override fun read(reader: JsonReader): T = when (reader.peek()) {
                // Blanks are trimmed, so " 7 " reads as 7. Any token that is not a string, null
                // included, goes to Gson's own adapter.
                JsonToken.STRING -> (try { convert(reader.nextString().trim()) } catch (e: NumberFormatException) { zero }) as T
                else -> delegate.read(reader)
            }
        }
    }
}
