package com.gm.powersave.carefree.ui.mulcall.gson

import com.gm.powersave.carefree.ui.mulcall.TimerState
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * What Config stores: the timer state under one field, so the sealed type is named in the JSON.
 */
data class StateWrapper(val state: TimerState)

/**
 * Writes a TimerState as {"type": simple class name, "data": its fields} and reads it back as the
 * same state: the objects Idle and Finished as themselves, the data classes with their fields.
 */
private object TimerStateAdapter : JsonSerializer<TimerState>, JsonDeserializer<TimerState> {
    private val plain = Gson()
    private val dataClasses = listOf(
        TimerState.Start::class.java, TimerState.Running::class.java, TimerState.Pause::class.java,
        TimerState.Paused::class.java, TimerState.Finish::class.java
    ).associateBy { it.simpleName }

    override fun serialize(src: TimerState, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val json = JsonObject()
        json.addProperty("type", src.javaClass.simpleName)
        json.add("data", plain.toJsonTree(src))
        return json
    }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): TimerState {
        val type = json.asJsonObject.get("type").asString
        return when (type) {
            "Idle" -> TimerState.Idle
            "Finished" -> TimerState.Finished
            else -> plain.fromJson(json.asJsonObject.get("data"), dataClasses.getValue(type))
        }
    }
}

val gson: Gson = GsonBuilder().registerTypeHierarchyAdapter(TimerState::class.java, TimerStateAdapter).create()
