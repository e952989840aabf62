// Article page script. The app calls judgeFunction('true'|'false', link) once the page has loaded,
// 'true' on Wi-Fi; the page sets num_of_comment before this file.
function judgeFunction(isWifi, link) {
	document.body.className = isWifi == 'true' ? 'wifi' : 'mobile';
}
