package com.pelviza.mobile.android.common.webview;

import android.app.Activity;
import android.os.AsyncTask;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.logging.AppLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>
 * Executes JavaScript in one of the parent Activity's WebViews.
 * </p>
 * <p>
 * The execution is asynchronous.  Callback handlers will be invoked once 
 * the JavaScript has executed.
 * </p>
 */
public class JavaScriptExecutor {

   protected Activity activity;
   protected WebView webView = null;
   protected String url;
   protected boolean executionEnabled = true;
   /**
    * Counts requests queued or running on this executor. It goes up on the caller's thread before
    * the task is queued and down when the task ends or bails out.
    */
   private int pendingRequests = 0;
   protected WebViewFragment.WebViewHost owner;

   private static final String JAVASCRIPT_INTERFACE_NAME = "KronosMobileCallback";
   /**
    * One lock set per WebView id, shared by every executor whose view has that id. Sets are
    * created on demand and never removed.
    */
   private static Map<Integer, ExecutorLocks> locksByViewId = new HashMap<Integer, ExecutorLocks>();

   /**
    * <p>
    * Constructs the JavaScriptExector and registers a JavaScriptInterface with the specified WebView.
    * </p>
    * <p>
    * Whenever a JS call completes, it will be executed on the UI thread at the specified activity.
    * </p>
    * <p>
    * The JavaScriptInterface allows the JavaScript to execute code on the specified activity.
    * </p>
    * @param owner The host of the webview.
    * @param webView The webview on which the Javascript will execute.
    * @param activity The activity for which JS responses will be executed on the UI thread.
    * @param url The URL associated with this executor.
    */
   public JavaScriptExecutor(WebViewFragment.WebViewHost owner, WebView webView, Activity activity, String url) {
       
      this.owner = owner;
      this.webView = webView;
      this.activity = activity;
      this.url = url;
      
      // Page script reaches processJS under this name. The exec wrapper template gets the same
      // name through @IF_NAME@.
      webView.addJavascriptInterface(new JsCallbackBridge(), JAVASCRIPT_INTERFACE_NAME);
   }

   /**
    * Waits up to 1.5 s, then up to ten 0.5 s rounds, for this executor's pending requests to
    * drain. Each round turns execution off and sends an empty response. The exception after the
    * tenth round is caught and logged. Synchronized on the class, so only one such wait runs at a
    * time.
    */
   public static synchronized void waitForThreadLock(JavaScriptExecutor executor, String url)
   {
      try 
      {
         logThreadInfo("========================== "+executor.pendingRequests+" executors, URL=" + url);

         if (executor.pendingRequests > 0) {
            logThreadInfo("==========================");
            logThreadInfo("==========================");
            logThreadInfo("==========================");
            sleepQuietly(1500L);
         }
         int loop = 0;
         while (executor.pendingRequests > 0) {
            loop ++;
            if (loop > 10) {
               throw new RuntimeException("Cannot break thread-lock.");
            } else {
               logThreadInfo(loop + ") THREAD-LOCK DETECTED.  Taking corrective action. " + executor.pendingRequests
                     + "requests.");
               // While this is false, tasks that get the main lock return at once, and processJS
               // skips the handler. This lets the queue drain.
               executor.executionEnabled = false;
               executor.cancelPendingResponse();
               sleepQuietly(500L);
            }
         }
      } catch (Throwable e) {
         AppLog.errorWithCause("WorkApp", "Error correcting thread-lock.", e);
      } finally {
         // Runs after the thrown exception as well, so the executor never stays disabled when this
         // method returns.
         executor.executionEnabled = true;
      }
   }
   
   /**
    * Keyed by View.getId(). Views without an id all return View.NO_ID and so share one lock set.
    */
   public static synchronized ExecutorLocks getExecutorLocks(WebView webView) {
      Integer id = webView.getId();
      
      ExecutorLocks locks = locksByViewId.get(id);
      
      if (locks == null) {
         locks = new ExecutorLocks();
         locksByViewId.put(id, locks);
         String hc = locks.getMainLock().toString().replaceAll("java.util.concurrent.locks.ReentrantLock@", "");
      }
      
      locks.getMainLock();
      
      return locks;
   }

   private static void logExecution(String message) {
      AppLog.info("WorkApp", "JavaScriptExecutor: " + message);
   }

   private static void logThreadInfo(String message) {
      AppLog.info("WorkApp", "JavaScriptExecutor.ThreadInfo: " + "(" + Thread.currentThread().getName() + ")" + message);
   }

   /**
    * An interrupt ends the sleep early and is swallowed, so the caller only sees a shorter pause.
    */
   private static void sleepQuietly(long duration) {
      try {
         Thread.sleep(duration);
      } catch (InterruptedException ex) {
      }
   }

   /**
    * <p>
    * Executes an AngularJS function and passes its result to the handler.
    * </p>
    * @param activity The activity that will execute the code
    * @param functionName The AngularJS function to execute
    * @param args The arguments passed to the function
    * @param defaultReturn The value to return if the AngularJS function is not found or encounters an error.
    * @param angularAppId The AngularJS App that the function is in.  This should be the ID attribute of the ng-app element in the root angularJS template.
    * @param handler
    */
   public void executeAngularFunction(Activity activity, String functionName, String args,
        String defaultReturn, String angularAppId, final JsResponseHandler handler) {

      String unencodedProperty = activity.getResources().getString(
            R.string.javascript_angular_handler_function_template);

      // replaceAll reads '$' and '\' in the replacement as group references and escapes. Values
      // containing them must be escaped first. A null value throws.
      String finalJs = unencodedProperty.replaceAll("@ANGULAR_APP_ID@", angularAppId);
      finalJs = finalJs.replaceAll("@FUNCTION_NAME@", functionName);
      finalJs = finalJs.replaceAll("@ARGS@", args);
      finalJs = finalJs.replaceAll("@DEFAULT_RETURN@", defaultReturn);

      this.executeJavaScript(activity, finalJs, handler);
   }

   /**
    * 
    * <p>
    * Asynchronously executes the specified JavaScript in the webview.
    * Once the javascript completes the result will be sent to the onJavaScriptResponse 
    * method of the given handler.
    * </p>
    * <p>
    * Note: Calls for the same webview are serialized through a shared lock; each call waits
    * until the response of the JavaScript has been handled.
    * </p>
    *
    * @param activity The activity that will execute the code
    * @param command The JavaScript command to execute in the webview.
    * @param handler The handler that receives the result.
    **/
   public void executeJavaScript(final Activity activity, final String command, final JsResponseHandler handler) {

      // Counted before the task is queued, so waitForThreadLock also sees requests that have not
      // started yet.
      incrementRequests(this);
      // Tasks run in parallel on the thread pool. Only the per-view main lock serializes them, and
      // all blocking stays off the UI thread.
      new AsyncTask<Activity, Void, Void>() {

         @Override
         protected Void doInBackground(Activity... acts) {
            ExecutorLocks locks = getExecutorLocks(webView);
            Lock mainLock = locks.getMainLock();
            Lock signalLock = locks.geSignalLock();
            String hc = mainLock.toString().replaceAll("java.util.concurrent.locks.ReentrantLock@", "");
            
            logThreadInfo("Awaiting main lock (name=" + hc + ")");
            // Held for the whole request and response cycle, so only one script per view id is in
            // flight at a time.
            mainLock.lock();
            logThreadInfo("Got the main lock (name=" + hc + ")");
            // Checked after the lock is taken, so tasks queued during waitForThreadLock exit
            // without running their script.
            if (!executionEnabled) {
               logThreadInfo("Executor cancelled. Releasing main lock.");
               mainLock.unlock();
               decrementRequests(JavaScriptExecutor.this);
               return null;
            }
            // Taken before the script is posted. processJS needs this lock to signal, so the
            // signal cannot arrive before this thread is waiting in await.
            signalLock.lock();

            acts[0].runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  logThreadInfo("Delegating Javascript call to UI thread: ");
                  resetState();
                  logExecution("Executing Javascript call:\n" + "   webview=" + webView.getId() + "\n" + "   command="
                        + command);

                  // Set on the UI thread just before loading. This replaces any handler still left
                  // over from an earlier request.
                  getExecutorLocks(webView).pendingCallback = handler; //Capture any handler explicitly passed and replace the "current handler"

                  // Log the command as an alert expression
                  String test = "javascript:alert(" + command + ")";
                  logExecution(">> " + test);

                  String unencodedCommand = activity.getResources().getString(R.string.javascript_exec_wrapper);

                  String finalJs = unencodedCommand.replace("@JS_CODE_TO_EXECUTE@", command);
                  finalJs = finalJs.replaceAll("@IF_NAME@", JAVASCRIPT_INTERFACE_NAME);
                  // loadUrl returns nothing useful here. The result comes back later through
                  // JsCallbackBridge.processJS.
                  webView.loadUrl("javascript:" + finalJs);
               }
            });

			// signal may or may not be sent immediately.
            try {
               logThreadInfo("Pausing until signal.");
               // await releases the signal lock while blocked and takes it back before returning.
               locks.getSignalCondition().await();
               logThreadInfo("Received signal.");
               signalLock.unlock();
               mainLock.unlock();
               decrementRequests(JavaScriptExecutor.this);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }

            return null;
         }
      }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
   }

   /**
    * Gets a property from the code attached to the ng-app element with the id equal to angularApp.
    * 
    * @param activity The activity that will execute the code
    * @param property The property to get.
    * @param angularAppId The AngularJS App that the function is in.  This should be the ID attribute of the ng-app element in the root angularJS template.
    * @param defaultReturn The value to return if the property is not found or encounters an error.
    * @param handler
    */
   public void executeAngularProperty(Activity activity, String property, String angularAppId,
         String defaultReturn, JsResponseHandler handler) {

      String unencodedProperty = activity.getResources().getString(R.string.javascript_angular_property_template);

      String finalJs = unencodedProperty.replaceAll("@ANGULAR_APP_ID@", angularAppId);
      finalJs = finalJs.replaceAll("@PROPERTY@", property);
      finalJs = finalJs.replaceAll("@DEFAULT_RETURN@", defaultReturn);
      this.executeJavaScript(activity, finalJs, handler);
   }
   
   /**
    * Gets the inner HTML of the document's root element.
    */
   public void getDocumentHtml(final Activity activity, final JsResponseHandler handler) {
      // innerHTML of the root element holds the head and body, but not the <html> tag itself.
      String js = "(function() { return window.document.documentElement.innerHTML;})()";
      this.executeJavaScript(activity, js, handler);
   }
   
   protected synchronized void incrementRequests(JavaScriptExecutor executor) {
      pendingRequests++;
      logThreadInfo("Added executor request.  Total = " + pendingRequests);
   }
   
   /**
    * Acts like a null response. It wakes a task waiting for the signal, and a pending handler gets
    * null if execution is still enabled.
    */
   protected void cancelPendingResponse() {
      new JsCallbackBridge().processJS(null);
   }
   
   protected synchronized void decrementRequests(JavaScriptExecutor executor) {
      pendingRequests--;
      logThreadInfo("Removed executor request.  Total = " + pendingRequests);
   }

   /**
    * Page script calls processJS on a WebView background thread. The work is posted to the UI
    * thread so handlers run there.
    */
   class JsCallbackBridge {
      @JavascriptInterface
      public void processJS(final String response) {
         activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               ExecutorLocks locks = getExecutorLocks(webView);
               Lock signalLock = locks.geSignalLock();
               // Blocks until the waiting task is inside await, which frees this lock, so the
               // signal is not lost.
               signalLock.lock();
               try {
                  if (!executionEnabled || locks.pendingCallback == null) {
                     logThreadInfo("Executor cancelled.  Bypassing JS response handlers.");
                  } else {
                     JsResponseHandler callback = locks.pendingCallback;
                     // Cleared so that a second response cannot call the same handler again.
                     locks.pendingCallback = null;
                     callback.onJavaScriptResponse(response);
                  }
               } finally {
                  // In finally, so the waiting task is released even when the handler throws.
                  Condition signal = locks.getSignalCondition();
                  logThreadInfo("JS Execution complete.  Will send signal to wake other thread.");
                  signal.signal();
                  signalLock.unlock();
               }
            }
         });
      }
   }

   public interface JsResponseHandler {
      public void onJavaScriptResponse(final String response);
   }
   
   /**
    * mainLock serializes requests. signalLock and its condition hand each response from the UI
    * thread back to the waiting task.
    */
   private static class ExecutorLocks {
      
      private Lock mainLock = new ReentrantLock();
      private Lock signalLock = new ReentrantLock();
      private Condition signalCondition = signalLock.newCondition();
      private JsResponseHandler pendingCallback;
      public ExecutorLocks() {
        
      }
      public Lock geSignalLock() {
         return signalLock;
      }
      public Lock getMainLock() {
         return mainLock;
      }
      public Condition getSignalCondition() {
         return signalCondition;
      }
   }

   private void resetState() {
   }
}
