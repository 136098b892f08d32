/*
 * Converts QuotesData to and from JSON for Gson by reading and writing each field by hand. write
 * emits one object holding event_rep, channel, data, ts and status, with the price fields nested
 * under tick. read accepts those keys in any order and skips any it does not know. It fills a
 * fresh QuotesData, plus a fresh Tick for the tick key. A null reader yields an untouched
 * QuotesData, and a null writer writes nothing.
 */
package com.selvolio.chainup.new_version.bean

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.selvolio.chainup.bean.QuotesData

class QuotesBeanTypeAdapter: TypeAdapter<QuotesData>(){

    override fun write(out: JsonWriter?, value: QuotesData?) {
        out?.beginObject()
        out?.name("event_rep")?.value(value?.event_rep)
        out?.name("channel")?.value(value?.channel)
        // toString turns data into text, so a null data is written as the string "null" rather
        // than JSON null.
        out?.name("data")?.value(value?.data.toString())
        // This nested object must be closed at the next endObject before ts and status are written
        // into the outer object.
        out?.name("tick")?.beginObject()
        out?.name("open")?.value(value?.tick?.open)
        out?.name("amount")?.value(value?.tick?.amount)
        out?.name("close")?.value(value?.tick?.close)
        out?.name("high")?.value(value?.tick?.high)
        out?.name("low")?.value(value?.tick?.low)
        out?.name("rose")?.value(value?.tick?.rose)
        out?.name("vol")?.value(value?.tick?.vol)
        out?.endObject()
        out?.name("ts")?.value(value?.ts)
        out?.name("status")?.value(value?.status)
        out?.endObject()
    }

    /**
     * Returns a new QuotesData even when the reader is null, leaving its defaults in place.
     */
    override fun read(jsonReader: JsonReader?): QuotesData {
        val quotesData = QuotesData()

        jsonReader?.beginObject()
        while (jsonReader != null && jsonReader.hasNext()) {
            // Values of keys not matched below are skipped.
            val name = jsonReader.nextName() ?: continue
            when (name) {
                "event_rep" -> quotesData?.event_rep = jsonReader.nextString()
                "channel" -> quotesData?.channel = jsonReader.nextString()
                "data" ->{
                    // the payload is expected to be null here; store Unit as a placeholder
                    jsonReader.nextNull()
                    quotesData?.data=Unit
                }
                "status" -> quotesData?.status = jsonReader.nextString()
                "ts" -> quotesData?.ts = jsonReader.nextLong()
                "tick" -> {
                    // Each tick key builds a new Tick once all its keys are read, so a repeated
                    // tick key replaces the earlier one.
                    val tick = QuotesData.Tick()
                    jsonReader.beginObject()
                    while (jsonReader.hasNext()) {
                        // Price fields are read as strings, except rose, which is read as a
                        // double.
                        when (jsonReader.nextName()) {
                            "amount" -> tick.amount = jsonReader.nextString()
                            "close" -> tick.close = jsonReader.nextString()
                            "high" -> tick.high = jsonReader.nextString()
                            "low" -> tick.low = jsonReader.nextString()
                            "open" -> tick.open = jsonReader.nextString()
                            "rose" -> tick.rose = jsonReader.nextDouble()
                            "vol" -> tick.vol = jsonReader.nextString()
                            else -> jsonReader.skipValue()
                        }
                    }
                    quotesData?.tick = tick
                    // Closing the inner object returns the reader to the outer key loop.
                    jsonReader.endObject()
                }
                else -> jsonReader.skipValue()
            }
        }
        jsonReader?.endObject()
        return quotesData
    }
}
