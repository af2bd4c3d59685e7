package com.beldelia.probe;

import com.beldelia.common.app.SRUpdater;
import com.beldelia.common.utils.CallResult;
import com.beldelia.common.utils.Debugger;
import com.beldelia.common.utils.JsonUtils;
import com.beldelia.common.utils.Utils;
import com.beldelia.probe.api.PAPIHardwareInfo;
import com.beldelia.probe.api.PAPIPipe;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Background thread, started from the constructor, that answers the server's requests in the
 * order they came and sends each answer back through the connector.
 */
public class RequestManager extends Thread {
	private ServerConnector connector;
	/**
	 * Filled by the connector thread and drained by this one, so it must be a concurrent queue.
	 */
	private ConcurrentLinkedQueue<Request> requests = new ConcurrentLinkedQueue<Request>();
	/**
	 * Kept for the probe's life: it holds the CPU ticks that the next load is measured from.
	 */
	private PAPIHardwareInfo hardware = new PAPIHardwareInfo();

	public RequestManager(ServerConnector connector) {
		super("BeldeLiaProbe-RequestManager");
		this.connector = connector;
		// connector is assigned before start, so run never sees it null.
		start();
	}

	public void add(Request request) {
		requests.add(request);
	}

	/**
	 * Requests of a lost connection are dropped: their answers have no one to go to.
	 */
	public void reset() {
		requests.clear();
	}

	@Override
	public void run() {
		while (true) {
			Request request;
			// The whole queue is drained, one request at a time, before the next 100 ms sleep.
			while ((request = requests.poll()) != null) {
				try {
					request.response = answer(request);
				} catch (Exception e) {
					Debugger.exception(e);
					// A failing request still gets an answer under its own id.
					request.response = JsonUtils.error(request.command + " failed:" + e.getMessage());
				}
				// The send result is ignored; an answer made while disconnected is lost.
				connector.send(request);
			}
			Utils.sleep(100);
		}
	}

	private String answer(Request request) {
		ProbeManager manager = connector.main();
		// Data that is not JSON reads as if every key were missing.
		JsonNode json = request.json == null ? MissingNode.getInstance() : request.json;
		switch (request.command) {
			case "hardware":
				return hardware.get();
			case "pipe":
				return new PAPIPipe().get(request.data);
			case "logs":
				// Missing keys read as 0. The byte casts keep only the low 8 bits, so 300 becomes
				// 44.
				return manager.logger.json(json.path("start").asLong(), (byte) json.path("type").asInt(),
						(byte) json.path("direction").asInt(), json.path("limit").asInt());
			case "alerts":
				ArrayList<String> ids = new ArrayList<String>();
				// A missing ids key iterates nothing and gives an empty list.
				for (JsonNode id : json.path("ids"))
					ids.add(id.asText());
				return manager.alerts.json(ids, json.path("temporary").asBoolean());
			case "update":
				return update(manager);
		}
		return JsonUtils.error("Unknown command:" + request.command);
	}

	private String update(ProbeManager manager) {
		// filePort is 0 when server.fileport is absent from the file.
		SRUpdater updater = new SRUpdater(manager, manager.config.host + ":" + manager.config.filePort);
		CallResult result = updater.check();
		// The update only runs after a successful check.
		if (!result.error)
			result = updater.update();
		if (result.error)
			return JsonUtils.error(result.message);
		return JsonUtils.fromStringMap(new HashMap<String, Object>(), true);
	}
}
