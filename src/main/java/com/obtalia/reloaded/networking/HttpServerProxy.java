/*
 * Downloads an HTTP response synchronously, parses its body as a JSON object and copies each
 * top-level value into the same-named declared field of the response class, which is the type
 * argument a subclass passes to HttpServerProxy; the filled object then goes to the subclass
 * through handleResponse. The load and loadExposed overloads run execute first, ask the subclass
 * for a payload string through getDataString, and decode that string into the caller's type. A
 * failed download raises TerminatedException for result code -2 and ConnectivityException
 * otherwise. Any exception thrown while parsing, filling fields or inside handleResponse is
 * wrapped in DataException.
 */
package com.obtalia.reloaded.networking;

import com.google.gson.Gson;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;
import com.obtalia.reloaded.networking.exceptions.TerminatedException;
import com.obtalia.reloaded.networking.json.JsonProvider;
import com.obtalia.reloaded.utils.ClassUtils;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Iterator;

import org.json.JSONObject;

public abstract class HttpServerProxy<ServerResponse> {

    /**
     * Shared by execute and the load overloads and replaceable through setGson; the loadExposed
     * overloads do not use it.
     */
    private Gson gson = new Gson();
    /**
     * Resolved again on each execute call, so it stays null until the first successful download.
     */
    protected Class<ServerResponse> responseClass;
    /**
     * Set only after a response has been fully filled, so a failed call leaves the previous value
     * in place.
     */
    private ServerResponse lastResponse;

    /**
     * The default ignores the download result; subclasses override this to also inspect the raw
     * result.
     */
    protected void handleResponse(HttpDownload.HttpDownloadResult result, ServerResponse response) throws DataException {
        handleResponse(response);
    }

    protected abstract void handleResponse(ServerResponse response) throws DataException;

    public ServerResponse execute(HttpDownload download) throws ConnectivityException, DataException {
        HttpDownload.HttpDownloadResult result = download.startSync();
        if (result.getSuccess()) {
            try {
                // Puts each value into the field of the same key, if the response type (which extends ServerResponse) exposes one
                JSONObject jsonObject = new JSONObject(result.getStringData());
                Iterator<String> keys = jsonObject.keys();
                String data;
                String key;

                // Reads the type argument from the direct generic superclass, e.g. class X extends
                // HttpServerProxy<Foo> yields Foo; a deeper subclass or a type variable makes a
                // cast fail, which surfaces as DataException.
                responseClass = ((Class<ServerResponse>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
                // Needs an accessible no-argument constructor on the response class.
                ServerResponse response = responseClass.newInstance();
                Class<?> wrapper;
                while (keys.hasNext()) {
                    key = keys.next();
                    // Nested objects and arrays become JSON text here and are decoded again below;
                    // a JSON null turns into the text null and is skipped.
                    data = jsonObject.get(key).toString();
                    Field field;
                    try {
                        // Finds only fields declared on the response class itself, not inherited
                        // ones.
                        field = responseClass.getDeclaredField(key);
                    } catch (NoSuchFieldException e) {
                        // keys without a matching field are skipped
                        field = null;
                    }
                    // A string value whose text is exactly null is also skipped, because only the
                    // text is compared.
                    if (field == null || data.equals("null")) continue;
                    field.setAccessible(true);
                    if (ClassUtils.isPrimitive(field.getType())) {

                        // Primitive fields are parsed from text through their wrapper type, e.g.
                        // "42" for an int field.
                        wrapper = ClassUtils.getWrapperFromPrimitive(field.getType());
                        field.set(response, ClassUtils.parseString(wrapper, data));

                    } else {
                        field.set(response, JsonProvider.getObject(gson, data, field.getType()));
                    }
                }

                // Stored before handleResponse runs, so it is kept even if the subclass then
                // throws.
                lastResponse = response;
                handleResponse(result, response);

                return response;

            } catch (Exception e) {
                throw new DataException(e);
            }
        } else {
            if (result.getResultCode() == -2)
                throw new TerminatedException();
            else throw new ConnectivityException();
        }
    }
    /**
     * Chooses the part of the response that the load and loadExposed overloads decode.
     */
    protected abstract String getDataString(ServerResponse response);

    public ServerResponse getLastResponse() {
        return lastResponse;
    }

    public <T> T load(HttpDownload download, Class<T> classOfT) throws ConnectivityException, DataException {
        ServerResponse response = execute(download);
        // Primitive targets are parsed straight from the payload text; every other target is
        // decoded with the shared gson.
        return ClassUtils.isPrimitive(classOfT) ? (T) ClassUtils.parseString(classOfT, getDataString(response)) : JsonProvider.getObject(gson, getDataString(response), classOfT);
    }

    public <T> T load(HttpDownload.HttpDownloadRequest request, Class<T> classOfT) throws ConnectivityException, DataException {
        return load(new HttpDownload(request), classOfT);
    }

    public <T> T load(HttpDownload download, Type type) throws ConnectivityException, DataException {
        ServerResponse response = execute(download);
        return JsonProvider.getObject(gson, getDataString(response), type);
    }

    public <T> T load(HttpDownload.HttpDownloadRequest request, Type type) throws ConnectivityException, DataException {
        return load(new HttpDownload(request), type);
    }

    public <T> T loadExposed(HttpDownload download, Class<T> classOfT) throws ConnectivityException, DataException {
        ServerResponse response = execute(download);
        // Uses JsonProvider.getObjectExposed without the shared gson, so a Gson set through
        // setGson has no effect here.
        return ClassUtils.isPrimitive(classOfT) ? (T) ClassUtils.parseString(classOfT, getDataString(response)) : JsonProvider.getObjectExposed(getDataString(response), classOfT);
    }

    public <T> T loadExposed(HttpDownload.HttpDownloadRequest request, Class<T> classOfT) throws ConnectivityException, DataException {
        return loadExposed(new HttpDownload(request), classOfT);
    }

    public <T> T loadExposed(HttpDownload download, Type type) throws ConnectivityException, DataException {
        ServerResponse response = execute(download);
        return JsonProvider.getObjectExposed(getDataString(response), type);
    }

    public <T> T loadExposed(HttpDownload.HttpDownloadRequest request, Type type) throws ConnectivityException, DataException {
        return loadExposed(new HttpDownload(request), type);
    }


    public void setGson(Gson gson) {
        this.gson = gson;
    }

    public Gson getGson() {
        return gson;
    }
}
