// The recorder extension's service worker: attaches the debugger to every tab, follows the
// DevTools Protocol's Network events and posts each HTTP transaction to the recorder.
importScripts('server-communication.js');

const transactions = new Map();  // "tabId:requestId" -> { request, startTime, response }

function attach(tabId) {
  chrome.debugger.attach({ tabId }, '1.3', () => {
    if (chrome.runtime.lastError) return;  // attached already, or a page that may not be debugged
    chrome.debugger.sendCommand({ tabId }, 'Network.enable');
  });
}

chrome.tabs.query({}, tabs => tabs.forEach(tab => attach(tab.id)));
chrome.tabs.onCreated.addListener(tab => attach(tab.id));
chrome.tabs.onUpdated.addListener((tabId, change) => { if (change.status === 'loading') attach(tabId); });

function postTransaction(txn, response, body, base64Encoded) {
  postEvent('httpTransaction', {
    type: 'httpTransaction',
    request: { method: txn.request.method, url: txn.request.url, headers: txn.request.headers },
    response: { status: response.status, statusText: response.statusText, headers: response.headers,
                body, base64Encoded },
    timing: { startTime: txn.startTime, duration: Date.now() - txn.startTime }
  });
}

chrome.debugger.onEvent.addListener((source, method, params) => {
  const key = source.tabId + ':' + params.requestId;
  const txn = transactions.get(key);
  if (method === 'Network.requestWillBeSent') {
    // Each leg of a redirect chain shares the request id; the leg that ends is posted here.
    if (txn && params.redirectResponse) postTransaction(txn, params.redirectResponse, '', false);
    const url = params.request.url;
    if (!/^https?:/.test(url) || url.startsWith('##RecorderURL##')) {
      transactions.delete(key);
      return;
    }
    transactions.set(key, { request: params.request, startTime: Math.round(params.wallTime * 1000) });
  } else if (method === 'Network.responseReceived') {
    if (txn) txn.response = params.response;
  } else if (method === 'Network.loadingFinished' || method === 'Network.loadingFailed') {
    transactions.delete(key);
    if (method === 'Network.loadingFailed' || !txn || !txn.response) return;
    chrome.debugger.sendCommand(source, 'Network.getResponseBody', { requestId: params.requestId }, result => {
      const body = chrome.runtime.lastError || !result ? { body: '', base64Encoded: false } : result;
      postTransaction(txn, txn.response, body.body, body.base64Encoded);
    });
  } else if (method === 'Network.webSocketCreated') {
    postEvent('webSocketWarning', { type: 'webSocketWarning', url: params.url });
  }
});
