/*
 * The short example: runs one job of the Back end clients, as a caller would, against the
 * stand-in server of stubs/. The clients read SentinelCloudRuntime.properties from the classpath.
 *
 * Run: java -cp "example:target/classes:target/dependency/*" example/Example.java JOB ARGS...
 */
import com.solrafen.safenet.cloudconnect.CloudConnectClient;
import com.solrafen.safenet.cloudconnect.CloudConnectException;
import com.solrafen.safenet.ems.EmsClient;
import com.solrafen.safenet.ems.EmsException;
import com.telbevo.saas.ems.LoginResponse;

import java.io.IOException;
import java.util.List;

/**
 * Chooses a client from the first argument, runs one call on it and prints the answer. The finally
 * block destroys the client whether the call returned or threw.
 */
public class Example {
	/**
	 * A job that is in neither list, including the empty job used when there are no arguments,
	 * only prints the usage text and creates no client.
	 */
	private static final List<String> CLOUD_CONNECT_JOBS = List.of("register", "entitlements", "login", "logout");
	private static final List<String> EMS_JOBS = List.of("ems-login", "add-user", "remove-user", "usage");

	public static void main(String[] p_Args) throws IOException {
		String job = p_Args.length == 0 ? "" : p_Args[0];
		if (CLOUD_CONNECT_JOBS.contains(job)) {
			CloudConnectClient client = new CloudConnectClient();
			try {
				print(cloudConnect(client, p_Args));
			}
			catch (CloudConnectException ex) {
				// Only the client's checked exception is caught, and its message starts with the
				// error code. A missing argument, or a USAGE that is not a number, throws an
				// unchecked exception; main then ends once finally has run.
				System.out.println(ex.getMessage());
			}
			finally {
				client.destroy();
			}
		}
		else if (EMS_JOBS.contains(job)) {
			EmsClient client = new EmsClient();
			try {
				print(ems(client, p_Args));
			}
			catch (EmsException ex) {
				System.out.println(ex.getMessage());
			}
			finally {
				client.destroy();
			}
		}
		else {
			System.out.println("Jobs: register | entitlements CUSTOMER USER ENTITLEMENT"
				+ " | login CUSTOMER USER FEATURE MACHINE VENDORDATA | logout HANDLE USAGE MACHINE"
				+ " | ems-login EID | add-user EID USER | remove-user EID USER | usage EID PRODUCT VERSION [START END]");
		}
	}

	/**
	 * Called only with one of the four cloud connect jobs, so the default case means logout.
	 */
	private static Object cloudConnect(CloudConnectClient p_Client, String[] p_Args) throws CloudConnectException {
		switch (p_Args[0]) {
			case "register":
				p_Client.register();
				return "Registered";
			case "entitlements":
				return p_Client.getEntitlements(p_Args[1], p_Args[2], p_Args[3]);
			case "login":
				return "Session handle " + p_Client.login(p_Args[1], p_Args[2], p_Args[3], p_Args[4], p_Args[5]);
			default:
				p_Client.logout(p_Args[1], Long.valueOf(p_Args[2]), p_Args[3]);
				return "Logged out";
		}
	}

	/**
	 * Called only with EMS jobs, so the default case means usage.
	 */
	private static Object ems(EmsClient p_Client, String[] p_Args) throws EmsException {
		switch (p_Args[0]) {
			case "ems-login":
				LoginResponse login = p_Client.loginByEntitlement(p_Args[1]);
				return "entId " + login.getEntId() + ", sessionId " + login.getSessionId();
			case "add-user":
				p_Client.addUserId(p_Args[1], p_Args[2]);
				return "Added " + p_Args[2];
			case "remove-user":
				p_Client.removeUserId(p_Args[1], p_Args[2]);
				return "Removed " + p_Args[2];
			default:
				// Six or more arguments select the dated call with START and END. With exactly
				// five, the fifth argument is ignored and the undated call is used.
				return p_Args.length > 5
					? p_Client.getUsage(p_Args[1], p_Args[2], p_Args[3], p_Args[4], p_Args[5]).getUsageRecords()
					: p_Client.getUsage(p_Args[1], p_Args[2], p_Args[3]).getUsageRecords();
		}
	}

	private static void print(Object p_Result) {
		// A list, such as the usage records, prints one element per line through toString; any
		// other result prints once.
		if (p_Result instanceof List) {
			((List<?>)p_Result).forEach(System.out::println);
		}
		else {
			System.out.println(p_Result);
		}
	}
}
