// Posts the recorder extension's events to the recorder, at its URL followed by the event's name.
const RECORDER_URL = '##RecorderURL##';
let lastPost = Promise.resolve();  // one post at a time, so the recorder gets them in order

function postEvent(eventName, data) {
  lastPost = lastPost.then(() => fetch(RECORDER_URL + eventName, {
    method: 'POST',
    headers: { 'Content-Type': 'application/json' },
    body: JSON.stringify(data)
  }).then(reply => reply.text())
    .catch(error => console.warn('The recorder at ' + RECORDER_URL + ' was not reached: ' + error)));
  return lastPost;
}
